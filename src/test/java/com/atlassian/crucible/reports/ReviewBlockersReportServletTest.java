/*
 * Exercises the review-blockers servlet end to end. Each test builds reviews as JSON text, and
 * report writes them to a temporary file, starts StandInHost on a free port and fetches the page
 * over HTTP. The test then checks fragments of the returned HTML. The JSON is written with single
 * quotes, which are turned into double quotes just before writing.
 */
package com.atlassian.crucible.reports;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.StandInHost;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.Test;

public class ReviewBlockersReportServletTest
{
    private static final String ANN = user("ann", "Ann");
    private static final String BOB = user("bob", "Bob");
    private static final String CY_WAITING = "{'userName':'cy','displayName':'Cy','completed':false}";
    /**
     * Replaces the single "false" in CY_WAITING, so Cy appears as a reviewer who has completed.
     */
    private static final String CY_DONE = CY_WAITING.replace("false", "true");

    @Test
    public void reportListsEachUsersBlockersBusiestFirst() throws Exception
    {
        String html = report("/repo/src/main",
                review("CR-1", "Review", ANN, BOB, CY_WAITING),
                review("CR-2", "Review", ANN, BOB, CY_DONE),
                review("CR-3", "Review", BOB, null, CY_WAITING));
        assertTrue(html.contains("<h1>Review blockers: repo /src/main</h1>"));
        assertFalse(html.contains("Ann"));
        // Cy, uncompleted on CR-1 and CR-3, totals two and comes before Bob, who moderates CR-2
        // where every reviewer is done; Ann authors only moderated reviews, so she is absent.
        assertTrue(html.contains("<tr><td><a href=\"/user/cy\">Cy</a></td><td>CR-1 CR-3 </td><td></td></tr>\n"
                + "<tr><td><a href=\"/user/bob\">Bob</a></td><td></td><td>CR-2 </td></tr>"));
    }

    @Test
    public void urlWithOnlyRepositoryGivesRootPath() throws Exception
    {
        assertTrue(report("/repo").contains("<h1>Review blockers: repo /</h1>"));
        // An empty path gives an empty repository name, hence the two spaces, and the root path.
        assertTrue(report("").contains("<h1>Review blockers:  /</h1>"));
    }

    @Test
    public void authorSummarisesWhereNoModeratorAndClosedOrOwnerlessReviewsAreLeftOut() throws Exception
    {
        // CR-2 has no author, moderator or reviewers, and CR-3 is Closed, so neither may appear.
        String html = report("/repo",
                review("CR-1", "Review", ANN, null, CY_DONE),
                review("CR-2", "Review", null, null, ""),
                review("CR-3", "Closed", ANN, null, CY_WAITING));
        assertTrue(html.contains("Ann</a></td><td></td><td>CR-1 </td>"));
        assertFalse(html.contains("CR-2"));
        assertFalse(html.contains("CR-3"));
    }

    @Test
    public void equalTotalsComeInDisplayNameOrderEscaped() throws Exception
    {
        // Each review has only a moderator and no reviewers, so all three total one and order
        // falls to display name: '<' sorts before 'M', and 'M' before 'Z'.
        String html = report("/repo",
                review("CR-1", "Review", null, user("zed", "Zed"), ""),
                review("CR-2", "Review", null, user("a b/c", "<A&>"), ""),
                review("CR-3", "Review", null, user("max", "Max"), ""));
        int escaped = html.indexOf("<a href=\"/user/a+b%2Fc\">&lt;A&amp;&gt;</a>");
        assertTrue(escaped > 0 && escaped < html.indexOf("Max") && html.indexOf("Max") < html.indexOf("Zed"));
    }

    private static String user(String userName, String displayName)
    {
        return "{'userName':'" + userName + "','displayName':'" + displayName + "'}";
    }

    private static String review(String permaId, String state, String author, String moderator, String reviewers)
    {
        // Author and moderator go in unquoted, so a Java null becomes JSON null.
        return "{'permaId':'" + permaId + "','state':'" + state + "','author':" + author
                + ",'moderator':" + moderator + ",'reviewers':[" + reviewers + "]}";
    }

    private static String report(String path, String... reviews) throws Exception
    {
        File file = File.createTempFile("reviews", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), ("[" + String.join(",", reviews) + "]").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // Port 0 lets Jetty pick a free port, which is read back from the first connector.
        Server server = StandInHost.start(file.getPath(), 0);
        String url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
                + "/plugins/servlet/review-blockers" + path;
        try (InputStream in = new URL(url).openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        finally
        {
            // Stopping in finally frees the port even when the read fails.
            server.stop();
        }
    }
}
