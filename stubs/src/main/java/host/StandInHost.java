package host;

import com.atlassian.crucible.spi.data.ReviewData;
import com.atlassian.crucible.spi.data.ReviewerData;
import com.atlassian.crucible.spi.data.UserData;
import com.atlassian.crucible.spi.services.ReviewService;
import com.atlassian.fisheye.plugin.web.helpers.VelocityHelper;
import com.atlassian.fisheye.spi.TxTemplate;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Element;

/**
 * Stand-in for the server that loads the plug-in: creates the servlet that the descriptor names, as the
 * server's autowiring would, over reviews read from a JSON file, and serves it with Jetty.
 */
public class StandInHost
{
    public static void main(String[] args) throws Exception
    {
        start(args[0], Integer.parseInt(args[1])).join();
    }

    public static Server start(String reviewsFile, int port) throws Exception
    {
        // Only the first servlet module and its first url-pattern are registered; the host
        // registers every one.
        Element module = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StandInHost.class.getResourceAsStream("/atlassian-plugin.xml"))
                .getElementsByTagName("servlet").item(0);
        // Needs exactly this constructor, in this order, where the host's autowiring matches
        // arguments by type.
        HttpServlet servlet = (HttpServlet) Class.forName(module.getAttribute("class"))
                .getConstructor(VelocityHelper.class, ReviewService.class, TxTemplate.class)
                .newInstance(new VelocityHelper(), new ReviewService(readReviews(reviewsFile)), new TxTemplate());
        ServletContextHandler handler = new ServletContextHandler();
        handler.addServlet(new ServletHolder(servlet),
                "/plugins/servlet" + module.getElementsByTagName("url-pattern").item(0).getTextContent());
        Server server = new Server(port);
        server.setHandler(handler);
        server.start();
        return server;
    }

    private static List<ReviewData> readReviews(String reviewsFile) throws Exception
    {
        List<ReviewData> reviews = new ArrayList<ReviewData>();
        for (JsonNode review : new ObjectMapper().readTree(new File(reviewsFile)))
        {
            List<ReviewerData> reviewers = new ArrayList<ReviewerData>();
            for (JsonNode reviewer : review.path("reviewers"))
            {
                reviewers.add(new ReviewerData(reviewer.path("userName").asText(),
                        reviewer.path("displayName").asText(), reviewer.path("completed").asBoolean()));
            }
            reviews.add(new ReviewData(review.path("permaId").asText(), review.path("state").asText(),
                    user(review.get("author")), user(review.get("moderator")), reviewers));
        }
        return reviews;
    }

    private static UserData user(JsonNode user)
    {
        return user == null || user.isNull() ? null : new UserData(user.path("userName").asText(), user.path("displayName").asText());
    }
}
