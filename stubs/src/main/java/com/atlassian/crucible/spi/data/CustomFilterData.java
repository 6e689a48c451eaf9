package com.atlassian.crucible.spi.data;

/** Stand-in for the host's type: what ReviewService.getCustomFilterReviews selects by. */
public class CustomFilterData
{
    /**
     * The host's filter has more criteria, such as author.
     */
    private String state;
    private boolean allReviewersComplete;

    public String getState()
    {
        return state;
    }

    public void setState(String state)
    {
        this.state = state;
    }

    public boolean isAllReviewersComplete()
    {
        return allReviewersComplete;
    }

    public void setAllReviewersComplete(boolean allReviewersComplete)
    {
        this.allReviewersComplete = allReviewersComplete;
    }
}
