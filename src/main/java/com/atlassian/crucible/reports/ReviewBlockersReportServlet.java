/*
 * Builds an HTML report of who is holding up reviews: for each user, the open reviews they have
 * not yet completed and the reviews they must summarise as moderator or, failing that, author.
 * doGet first fills a Velocity context with fixed keys and the repository name and path taken from
 * the URL, then gathers both kinds of work in one read-only transaction into a map keyed by user
 * name. The map's entries are then sorted so users with the most pending reviews come first, and
 * the template is rendered into the response.
 */
package com.atlassian.crucible.reports;

import com.atlassian.crucible.spi.TxCallback;
import com.atlassian.crucible.spi.data.CustomFilterData;
import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewerData;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.fisheye.plugin.web.helpers.VelocityHelper;
import com.atlassian.fisheye.spi.TxTemplate;
import com.cenqua.crucible.hibernate.HibernateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.TransactionStatus;

/**
 * Review blockers HTML report
 */
public class ReviewBlockersReportServlet extends HttpServlet
{

    private VelocityHelper velocityHelper;
    private ReviewService reviewService;
    private TxTemplate txTemplate;

    private static final String REPORT_NAME = "review-blockers";

    @Autowired
    public ReviewBlockersReportServlet(
            VelocityHelper velocityHelper,
            ReviewService reviewService,
            TxTemplate txTemplate)
    {
        this.velocityHelper = velocityHelper;
        this.reviewService = reviewService;
        this.txTemplate = txTemplate;
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        Map<String, Object> context = initVelocityContext(req);
        parseParameters(req, context);
        final Map<String, UserActionList> userActionMap = new HashMap<String, UserActionList>();

        txTemplate.execute(new TxCallback<Object>()
        {
            public Object doInTransaction(TransactionStatus transactionStatus) throws Exception
            {
                // Both passes only read review data, so the Hibernate session is marked read-only
                // before they run.
                HibernateUtil.markSessionReadOnly();
                // The two passes share one map, so a user who is both an uncompleted reviewer and
                // an owner of a summarisable review ends up with a single entry holding both
                // lists.
                toComplete(userActionMap);
                toSummarise(userActionMap);
                return null;
            }
        });

        // Sorting happens outside the transaction on a copy of the map's values, using
        // UserActionList's ordering.
        List<UserActionList> ual = new ArrayList<UserActionList>(userActionMap.values());
        Collections.sort(ual);
        context.put("ual", ual);

        renderReport(resp, context);
    }

    /**
     * Splits the request URL after the report name into a repository name and a path within it.
     * @param req
     * @param context
     */
    private void parseParameters(HttpServletRequest req, Map<String, Object> context)
    {
        StringBuffer url = req.getRequestURL();
        // Skips the report name plus the slash after it, if any, so ".../review-blockers/repo/src/main"
        // gives "repo/src/main".
        String fQPath = url.substring(Math.min(url.length(), url.indexOf(REPORT_NAME) + REPORT_NAME.length() + 1));
        String repName;
        String path;
        int firstSlash = fQPath.indexOf("/");
        // With no slash the whole remainder is the repository name and the path defaults to root;
        // "repo" gives repName "repo" and path "/", while "repo/src/main" gives "repo" and
        // "/src/main". A URL ending exactly at the report name yields an empty repName and path
        // "/".
        if (firstSlash == -1)
        {
            repName = fQPath;
            path = "/";
        }
        else
        {
            repName = fQPath.substring(0, firstSlash);
            path = fQPath.substring(firstSlash);
        }

        context.put("repName", repName);
        context.put("path", path);
    }

    private Map<String, Object> initVelocityContext(HttpServletRequest req)
    {
        Map<String, Object> context = new HashMap<String, Object>();
        context.put("baseUrl", req.getContextPath());
        context.put("pluginKey", "com.atlassian.crucible.review-blockers-report");
        context.put("servletKey", "review-blockers-servlet");
        context.put("webItemKey", "review-blockers-report-tab");
        return context;
    }

    private void renderReport(HttpServletResponse resp, Map<String, Object> context) throws IOException
    {
        resp.setContentType("text/html");
        // The content type is set before getWriter is called, since the writer's encoding is fixed
        // once it is obtained. The template is read from the classpath.
        velocityHelper.renderVelocityTemplate(this.getClass().getResourceAsStream("/reviewblockers-templates/review-blockers-report.vm"), context,
                resp.getWriter());
    }

    private void toComplete(Map<String, UserActionList> userActionMap)
    {
        // Takes the reviews from the filter named "allOpenReviews" and, for each, asks the service
        // which reviewers have not completed it.
        List<ReviewData> openReviews = reviewService.getFilteredReviews("allOpenReviews", false);
        for (ReviewData review : openReviews)
        {
            // get uncomplete reviewers
            List<ReviewerData> reviewers = reviewService.getUncompletedReviewers(review.getPermaId());
            for (ReviewerData reviewer : reviewers)
            {
                // Keyed by user name, so a reviewer who is incomplete on three reviews gets one
                // entry whose toComplete list holds all three.
                UserActionList tc = userActionMap.get(reviewer.getUserName());
                if (tc == null)
                {
                    tc = new UserActionList(reviewer);
                    userActionMap.put(reviewer.getUserName(), tc);
                }
                tc.getToComplete().add(review);
            }
        }
    }

    private void toSummarise(Map<String, UserActionList> userActionMap)
    {
        // get unsumarised
        CustomFilterData filter = new CustomFilterData();
        // Reviews still in the "Review" state whose reviewers have all completed are waiting on a
        // summary.
        filter.setAllReviewersComplete(true);
        filter.setState("Review");
        List<ReviewData> unsummarised = reviewService.getCustomFilterReviews(filter, false);
        for (ReviewData review : unsummarised)
        {
            // find moderator or author   
            UserData owner = getModeratorOrAuthor(review);
            // A review with neither a moderator nor an author has no one to charge, so it is left
            // out of the report.
            if (owner == null)
            {
                continue;
            }
            UserActionList ts = userActionMap.get(owner.getUserName());
            if (ts == null)
            {
                ts = new UserActionList(owner);
                userActionMap.put(owner.getUserName(), ts);
            }
            ts.getToSummarise().add(review);
        }
    }

    private UserData getModeratorOrAuthor(ReviewData review)
    {
        return review.getModerator() != null ? review.getModerator() : review.getAuthor();
    }

    /**
     * Collects one user's pending reviews and exposes escaped forms of the name for the template;
     * ordering puts the busiest users first.
     */
    public static class UserActionList implements Comparable<UserActionList>
    {
        private String userName;
        private String displayName;
        private List<ReviewData> toComplete = new ArrayList<ReviewData>();
        private List<ReviewData> toSummarise = new ArrayList<ReviewData>();

        public UserActionList(ReviewerData user)
        {
            this.userName = user.getUserName();
            this.displayName = user.getDisplayName();
        }

        public UserActionList(UserData user)
        {
            this.userName = user.getUserName();
            this.displayName = user.getDisplayName();
        }

        public String getUserName()
        {
            return userName;
        }

        public String getUserNameUrlEscaped()
        {
            try
            {
                // Spaces become "+" and other reserved characters percent-encoded; if UTF-8 were
                // unsupported the raw name is returned instead.
                return URLEncoder.encode(userName, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                return userName;
            }
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public String getDisplayNameHtmlEscaped()
        {
            // Escapes HTML special characters so the display name renders as text rather than
            // markup.
            return StringEscapeUtils.escapeHtml4(displayName);
        }


        public List<ReviewData> getToComplete()
        {
            return toComplete;
        }

        public List<ReviewData> getToSummarise()
        {
            return toSummarise;
        }

        @Override
        public int compareTo(UserActionList o)
        {
            // backwards comparison. we want bigger numbers first
            int diff = o.getToComplete().size() + o.getToSummarise().size() - this.getToComplete().size() - this.getToSummarise().size();
            if (diff != 0)
            {
                return diff;
            }
            // Equal totals fall back to ascending display name, so the order stays stable for
            // users with the same load.
            return displayName.compareTo(o.displayName);
        }
    }
}
