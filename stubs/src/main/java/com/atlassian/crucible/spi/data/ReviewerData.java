package com.atlassian.crucible.spi.data;

/** Stand-in for the host's type: a reviewer of one review. */
public class ReviewerData
{
    private final String userName;
    private final String displayName;
    private final boolean completed;

    public ReviewerData(String userName, String displayName, boolean completed)
    {
        this.userName = userName;
        this.displayName = displayName;
        this.completed = completed;
    }

    public String getUserName()
    {
        return userName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public boolean isCompleted()
    {
        return completed;
    }
}
