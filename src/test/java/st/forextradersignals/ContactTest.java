/*
 * Fills the Contact form through its public fields and reads the outcome from the send button's
 * text, posting to a local HttpServer. A static URL stream handler factory sends every https URL
 * over plain http to 127.0.0.1. The port comes from the contact.server.port system property, which
 * each test points at its own server. answer polls while the button reads Send or Sending...,
 * sleeping and then idling the main looper. This lets the background request finish and post its
 * result.
 */
package st.forextradersignals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;

import server.ContactServer;

/**
 * The contact form, posted to the stand-in of the app's server: the app's https connections go to it,
 * on this machine, in plain http.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a freshly set-up form.
     */
    private final Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
    private HttpServer server;

    static {
        // Set once for the JVM, which may load this class more than once.
        if (System.getProperty("contact.server.port") == null) {
            // The port stays 0 until a test calls routeHttpsTo.
            System.setProperty("contact.server.port", "0");
            // The JVM accepts only one URLStreamHandlerFactory and throws on a second call, so the
            // property check guards this. Returning null for any other protocol keeps its default
            // handler.
            URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // The port is read on every connection rather than when the factory is
                    // installed, so a later routeHttpsTo takes effect.
                    int port = Integer.getInteger("contact.server.port");
                    // Only the path and query of the https URL are kept; its host and port are
                    // replaced.
                    return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
                }
            });
        }
    }

    @After
    public void stopServer() {
        // Tests that start no server leave this null.
        if (server != null) server.stop(0);
    }

    private void routeHttpsTo(HttpServer httpServer) {
        server = httpServer;
        System.setProperty("contact.server.port", String.valueOf(server.getAddress().getPort()));
    }

    private void send(String name, String email, String message) {
        contact.nameField.setText(name);
        contact.emailField.setText(email);
        contact.mobileField.setText("+44 20 7946 0000");
        contact.messageField.setText(message);
        contact.sendButton.performClick();
    }

    private String answer() throws InterruptedException {
        // Polls for at most 200 rounds of 50 ms, about ten seconds. After that the current text is
        // returned even if it still reads Send or Sending....
        for (int i = 0; i < 200 && contact.sendButton.getText().toString().matches("Send|Sending..."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return contact.sendButton.getText().toString();
    }

    @Test
    public void emptyFieldsAreRefusedOnTheirOwnField() {
        send("", "ann@example.org", "Hello");
        assertEquals("Enter Correct Name", contact.nameField.getError());
        send("Ann", "", "Hello");
        assertEquals("Enter Correct Email", contact.emailField.getError());
        send("Ann", "ann@example.org", "");
        assertEquals("Please Enter Message", contact.messageField.getError());
        assertEquals("Send", contact.sendButton.getText().toString());
    }

    @Test
    public void filledFormIsPostedAndKeptByTheServer() throws Exception {
        Path messages = Files.createTempFile("contact", ".txt");
        routeHttpsTo(ContactServer.start(0, messages));
        send("Ann Lee", "ann@example.org", "Please add NZDUSD signals.");
        assertEquals("SUCCESS", answer());
        // A successful send is expected to clear the name and message fields.
        assertEquals("", contact.nameField.getText().toString());
        assertEquals("", contact.messageField.getText().toString());
        String kept = Files.readString(messages);
        assertTrue(kept.contains("From: Ann Lee <ann@example.org>"));
        assertTrue(kept.contains("Message: <br>Please add NZDUSD signals."));
    }

    @Test
    public void refusalOddAnswerOrNoServerAsksToTryAgain() throws Exception {
        // A one-element array lets the handler lambda read whichever reply the test sets later.
        final String[] reply = {"{\"success\":\"0\"}"};
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            // Written back with status 200 no matter what the request holds.
            byte[] answer = reply[0].getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        routeHttpsTo(refusing);
        send("Ann Lee", "ann@example.org", "Hello");
        assertEquals("Send Fail! Try Again.", answer());

        reply[0] = "<html>Service Unavailable</html>";
        // Resetting to Send makes answer wait for the new attempt. Otherwise it would return the
        // previous failure text at once, since that text does not match its pattern.
        contact.sendButton.setText("Send");
        send("Ann Lee", "ann@example.org", "Hello");
        assertEquals("Send Fail! Try Again.", answer());

        // With the server stopped the connection is refused. The form is expected to report this
        // like a refusal.
        refusing.stop(0);
        contact.sendButton.setText("Send");
        send("Ann Lee", "ann@example.org", "Hello");
        assertEquals("Send Fail! Try Again.", answer());
    }

    @Test
    public void returnedResultShowsTheAcceptedDialog() {
        // Request code 1 with RESULT_OK and no data is expected to open the accepted dialog.
        contact.onActivityResult(1, Contact.RESULT_OK, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Your requested has been Accepted"));
    }
}
