package com.atlassian.crucible.spi.data;

import java.util.List;

/** Stand-in for the host's type: a review; author and moderator may be null. */
public class ReviewData
{
    private final String permaId;
    private final String state;
    private final UserData author;
    private final UserData moderator;
    private final List<ReviewerData> reviewers;

    public ReviewData(String permaId, String state, UserData author, UserData moderator, List<ReviewerData> reviewers)
    {
        this.permaId = permaId;
        this.state = state;
        this.author = author;
        this.moderator = moderator;
        this.reviewers = reviewers;
    }

    public String getPermaId()
    {
        return permaId;
    }

    public String getState()
    {
        return state;
    }

    public UserData getAuthor()
    {
        return author;
    }

    public UserData getModerator()
    {
        return moderator;
    }

    public List<ReviewerData> getReviewers()
    {
        return reviewers;
    }
}
