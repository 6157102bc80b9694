/*
 * Starts a loopback socket on a free port with a backlog of one, points the b2c.es.url system
 * property at it, and then starts the node context. Both searches on b2cReportingService are
 * expected to throw a NullPointerException whose top stack frame is in ESHttpClient. After the
 * context is closed, waiting up to 500 ms on the socket with no connection arriving shows that no
 * request reached it. The property is cleared in finally so later tests do not inherit it.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.dao.nosql.esclient.ESHttpClient;
import com.mitebex.apex.services.b2c.B2CReportingService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The B2C events go through B2CEventESDAOImpl and its ES client, whose HTTP method names are blanked
 * (ESHttpClient.STRINGS): no request is built, so a search stops in the client before anything reaches the
 * search server.
 */
public class B2CReportingServiceImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void searchStopsInTheClientOnItsBlankedMethodNames() throws Exception {
        // Port 0 picks a free port; try-with-resources closes the socket after the final check.
        try (ServerSocket searchServer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Makes accept below give up after 500 ms instead of blocking forever.
            searchServer.setSoTimeout(500);
            // The property has to be set before NodeTestContext.start below, which builds the
            // beans that read the URL.
            System.setProperty("b2c.es.url", "http://127.0.0.1:" + searchServer.getLocalPort());
            try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
                B2CReportingService service = context.getBean("b2cReportingService", B2CReportingService.class);
                try {
                    service.getEvents(7L, 0, 10, null, true, null);
                    fail("the search went through");
                } catch (NullPointerException e) {
                    // The top frame has to belong to ESHttpClient, so the exception is raised
                    // inside the client itself and not by the service or DAO calling it.
                    assertEquals(ESHttpClient.class.getName(), e.getStackTrace()[0].getClassName());
                }
                try {
                    service.getEventByUUID("0b6f3a4e-5d1c-4c1e-9a43-2f7d8e6b1c05");
                    fail("the search by UUID went through");
                } catch (NullPointerException e) {
                    assertEquals(ESHttpClient.class.getName(), e.getStackTrace()[0].getClassName());
                }
            } finally {
                System.clearProperty("b2c.es.url");
            }
            try {
                // A connection made during the test would be waiting in the backlog, so accept
                // would return it; the socket is closed and the test fails.
                searchServer.accept().close();
                fail("the client reached the search server");
            } catch (SocketTimeoutException expected) {
                // nothing was sent
            }
        }
    }
}
