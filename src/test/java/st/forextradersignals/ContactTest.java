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

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import server.ContactServer;

/**
 * The contact form, posted to the stand-in of the app's server through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    private final Contact contact = Robolectric.buildActivity(Contact.class).setup().get();
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void proxyTo(HttpServer httpServer) {
        server = httpServer;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private void send(String name, String email, String message) {
        contact.nameField.setText(name);
        contact.emailField.setText(email);
        contact.mobileField.setText("+44 20 7946 0000");
        contact.messageField.setText(message);
        contact.sendButton.performClick();
    }

    private String answer() throws InterruptedException {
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
        proxyTo(ContactServer.start(0, messages));
        send("Ann Lee", "ann@example.org", "Please add NZDUSD signals.");
        assertEquals("SUCCESS", answer());
        assertEquals("", contact.nameField.getText().toString());
        assertEquals("", contact.messageField.getText().toString());
        String kept = Files.readString(messages);
        assertTrue(kept.contains("From: Ann Lee <ann@example.org>"));
        assertTrue(kept.contains("Message: <br>Please add NZDUSD signals."));
    }

    @Test
    public void serverRefusalAsksToTryAgain() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", exchange -> {
            byte[] answer = "{\"success\":\"0\"}".getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        refusing.start();
        proxyTo(refusing);
        send("Ann Lee", "ann@example.org", "Hello");
        assertEquals("Send Fail! Try Again.", answer());
    }

    @Test
    public void returnedResultShowsTheAcceptedDialog() {
        contact.onActivityResult(1, Contact.RESULT_OK, null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Your requested has been Accepted"));
    }
}
