package com.atlassian.crucible.spi.data;

/** Stand-in for the host's type: a reviewer of one review. */
public class ReviewerData extends UserData
{
    private final boolean completed;

    public ReviewerData(String userName, String displayName, boolean completed)
    {
        super(userName, displayName);
        this.completed = completed;
    }

    public boolean isCompleted()
    {
        return completed;
    }
}
