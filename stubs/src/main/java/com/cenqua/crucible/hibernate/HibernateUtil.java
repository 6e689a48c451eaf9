package com.cenqua.crucible.hibernate;

/** Stand-in for the host's type. */
public class HibernateUtil
{
    public static void markSessionReadOnly()
    {
        // The stand-in ReviewService keeps its reviews in memory with no database session, so there
        // is nothing to mark.
    }
}
