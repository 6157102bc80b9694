/*
 * Checks the SendGrid client against a local HTTP server that answers the inbound-parse listing
 * path with fixed JSON, and checks that the JSON becomes webhook entries. After the server is
 * stopped, a delete call to the same base URL must come back as an unsuccessful SendGridResponse
 * that carries an error message, because the test fails if the call throws.
 */
package com.mitebex.apex.services.sendgrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class SendGridAPIClientTest {

    @Test
    public void listsInboundWebhooksAndReportsAFailedCall() throws Exception {
        // Port 0 lets the operating system pick a free port, so the base URL has to be built
        // afterwards from the address the server actually bound.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(SendGridAPIClient.SENDGRID_PARSE_GET, exchange -> {
            byte[] body = "{\"parse\":[{\"hostname\":\"in.example.org\",\"url\":\"https://h/parse\",\"spam_check\":1}]}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<SendGridWebhookEntry> entries = new SendGridAPIClient(base, "user", "key").getInboundWebhooks();
            assertEquals(1, entries.size());
            assertEquals("in.example.org", entries.get(0).getHostname());
            assertEquals("https://h/parse", entries.get(0).getUrl());
            // The JSON sends spam_check as the number 1, which the entry must report as true.
            assertTrue(entries.get(0).isSpamCheck());
        } finally {
            server.stop(0);
        }

        // The server was stopped in the finally block, so this request cannot connect, and the
        // failure has to show up in the response.
        SendGridResponse failed = new SendGridAPIClient(base, "user", "key").deleteInboundWebhook("in.example.org");
        assertFalse(failed.isSuccess());
        assertNotNull(failed.getError().getMessage());
    }
}
