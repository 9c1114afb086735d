/*
 * Collects a name, email, optional mobile number and message from a contact form, checks the
 * required fields, and posts them with device details to a remote endpoint on a background task.
 * onCreate binds the four inputs and the button, onClick validates the fields and builds an HTML
 * body, and SendEmailTask sends it. Progress and the outcome are shown by relabeling the send
 * button: first "Sending...", then either "SUCCESS", which also clears the form, or a retry
 * prompt.
 */
package st.forextradersignals;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends AppCompatActivity {
    /**
     * Bound in onCreate; the validation, send and result methods all assume these fields are
     * already set.
     */
    EditText nameField;
    EditText emailField;
    EditText mobileField;
    EditText messageField;
    Button sendButton;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shows the same acknowledgement for every request and result code, since neither argument
        // is read; setCancelable(false) means only the Ok button closes it.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Your requested has been Accepted\nThank You");
        builder1.setCancelable(false);
        builder1.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder1.show();
    }

    public void onClick(View view) {
        // Checks name, then email, then message, and flags only the first empty one, so a form
        // missing both name and message shows one error at a time. Mobile is never required, and
        // only emptiness is tested, so a single space passes.
        if (nameField.getText().toString().isEmpty()) {
            nameField.setError("Enter Correct Name");
        } else if (emailField.getText().toString().isEmpty()) {
            emailField.setError("Enter Correct Email");
        } else if (messageField.getText().toString().isEmpty()) {
            messageField.setError("Please Enter Message");
        } else {
            String email = emailField.getText().toString();
            String name = nameField.getText().toString();

            // Fields are joined with <br> so the body reads as HTML lines, and the part after the
            // dashes adds package name, maker, model, API level, release string and fixed version
            // labels. For example, name Ann with an empty mobile gives "<br>Name: Ann<br>Email:
            // ...<br>Mobile: <br>Message: <br>...".
            String body = "<br>Name: " + name + "<br>Email: " +
                    email + "<br>Mobile: " + mobileField.getText().toString()
                    + "<br>Message: <br>" +
                    messageField.getText().toString() +
                    "<br><br>-----------------" + "<br>AppName: " +
                    getPackageName() + "<br>MANUFACTURER: " +
                    Build.MANUFACTURER + "<br>" + "MODEL: " +
                    Build.MODEL + "<br>Mobile API Version: " + Build.VERSION.SDK_INT
                    + "<br>VERSION.RELEASE: " + Build.VERSION.RELEASE +
                    "<br><br>" + "VERSION_NAME: 5.7" +
                    "<br>VERSION_CODE: 57";

            SendEmailTask sendEmailTask = new SendEmailTask();
            // The argument order body, email, name must match the indexes doInBackground reads.
            sendEmailTask.execute(body, email, name);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        nameField = findViewById(R.id.edt_name);
        emailField = findViewById(R.id.edt_email);
        mobileField = findViewById(R.id.edt_mobile);
        messageField = findViewById(R.id.edt_message);
        sendButton = findViewById(R.id.btn_send);

    }

    /**
     * Each execute runs one POST on a background thread and hands the response text to
     * onPostExecute on the UI thread. A new task is created for every send.
     */
    private class SendEmailTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args) {
            try {
                // Called on the background thread, which is why showSending posts its label change
                // through runOnUiThread.
                showSending();
                String body = args[0];
                String email = args[1];
                String name = args[2];
                URL emailUrl = new URL("https://www.app-backend.example/forex/server_email.php");
                HttpURLConnection connection =
                        (HttpURLConnection) emailUrl.openConnection();
                // Waits up to 15 s to connect and 10 s per read before an IOException ends the
                // attempt.
                connection.setReadTimeout(10000);
                connection.setConnectTimeout(15000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);

                // Uri.Builder percent-encodes each value, so getEncodedQuery yields a form-encoded
                // body such as body=...&email=...&name=...&send_email=true.
                Uri.Builder builder = new Uri.Builder()
                        .appendQueryParameter("body", body)
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("name", name)
                        .appendQueryParameter("send_email", "true");
                String query = builder.build().getEncodedQuery();

                OutputStream outputStream = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(outputStream, "UTF-8"));
                writer.write(query);
                writer.flush();
                // The request body must be fully written and its stream closed before
                // getInputStream, which sends the request and waits for the reply.
                writer.close();
                outputStream.close();

                connection.connect();

                InputStream inputStream = connection.getInputStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String temp;
                StringBuffer response = new StringBuffer();
                // readLine strips line breaks, so each line gets "\n" back, and the result ends
                // with one extra newline.
                while ((temp = bufferedReader.readLine()) != null) {
                    response.append(temp + "\n");
                }
                bufferedReader.close();
                connection.disconnect();
                return response.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Every caught failure falls through to an empty string, which onPostExecute then
            // reports as a send failure.
            return "";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            System.out.println(result);
            try {
                // An empty or non-JSON reply, or one without a "success" key, throws JSONException
                // and is shown as failure. Only a "success" value read as the string "1" counts as
                // success.
                JSONObject object = new JSONObject(result);
                if (object.getString("success").equals("1")) {
                    showSuccess();
                } else {
                   showFailure();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showFailure();
            }
        }
    }

    /**
     * Clears the four inputs only on success, so a failed send keeps the user's text for the
     * retry.
     */
    private void showSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setText("SUCCESS");
                emailField.setText("");
                nameField.setText("");
                mobileField.setText("");
                messageField.setText("");
            }
        });
    }

    private void showFailure() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setText("Send Fail! Try Again.");
            }
        });
    }

    private void showSending() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendButton.setText("Sending...");
            }
        });
    }
}
