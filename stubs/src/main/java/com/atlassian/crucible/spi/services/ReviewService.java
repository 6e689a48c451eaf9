package com.atlassian.crucible.spi.services;

import com.atlassian.crucible.spi.data.CustomFilterData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewerData;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's type: selects from reviews held in memory. */
public class ReviewService
{
    private final List<ReviewData> reviews;

    /**
     * The host's ReviewService is an interface; this class just holds the given list.
     */
    public ReviewService(List<ReviewData> reviews)
    {
        this.reviews = reviews;
    }

    /**
     * Both arguments are ignored here, unlike the host, which selects by the named filter.
     */
    public List<ReviewData> getFilteredReviews(String filterKey, boolean details)
    {
        // The plug-in asks only for "allOpenReviews": the reviews in state Review.
        CustomFilterData open = new CustomFilterData();
        open.setState("Review");
        return getCustomFilterReviews(open, details);
    }

    public List<ReviewData> getCustomFilterReviews(CustomFilterData filter, boolean details)
    {
        List<ReviewData> found = new ArrayList<ReviewData>();
        for (ReviewData review : reviews)
        {
            if (review.getState().equals(filter.getState())
                    && (!filter.isAllReviewersComplete() || uncompleted(review).isEmpty()))
            {
                found.add(review);
            }
        }
        return found;
    }

    public List<ReviewerData> getUncompletedReviewers(String permaId)
    {
        for (ReviewData review : reviews)
        {
            if (review.getPermaId().equals(permaId))
            {
                return uncompleted(review);
            }
        }
        return new ArrayList<ReviewerData>();
    }

    private List<ReviewerData> uncompleted(ReviewData review)
    {
        List<ReviewerData> waiting = new ArrayList<ReviewerData>();
        for (ReviewerData reviewer : review.getReviewers())
        {
            if (!reviewer.isCompleted())
            {
                waiting.add(reviewer);
            }
        }
        return waiting;
    }
}
