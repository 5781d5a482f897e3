/*
 * Shows an "about us" text on screen, filled from the server when possible and from a local record
 * otherwise. On creation it starts a background task that runs a connectivity check and, if that
 * passes, posts to the API's getAbout endpoint and reads the whole response body into one string.
 * Back on the UI thread, that string is either a sentinel code, which makes the screen read the
 * record kept by DBHandler, or a JSON array holding one row of id, about text and contact text.
 * That row is shown and then saved locally, so later failed fetches have data to show.
 */
package com.selvovik.opbook;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.AboutAndContact;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;

public class AboutActivity extends AppCompatActivity {
    private String TAG = "AboutActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Safe to start before the views are set up below: the task touches textView2 only in
        // onPostExecute, which is posted to the UI thread and so runs after onCreate returns.
        new AboutAsynch().execute();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        // Shows a fixed Snackbar message and does not interact with the loaded data.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
    }

    /**
     * Fallback path: reads the stored record and displays it. It is used for every sentinel code,
     * for a row count other than one, and for any parse or save error.
     */
    public void getAboutUsFromLocalDB(){

        DBHandler dbHandler = new DBHandler(getApplicationContext());
        AboutAndContact aboutAndContact = dbHandler.getAboutUsAndContactUs();
        getView(aboutAndContact);

    }

    /**
     * This screen shows only the about text; the id and contact text in the record are not used
     * here.
     */
    public void getView(AboutAndContact aboutAndContact){

        TextView textView_about_us = (TextView)findViewById(R.id.textView2);

        textView_about_us.setText(aboutAndContact.getAboutUs());



    }


    /**
     * A non-static inner task, so it can reach the activity's views and helpers. Its result string
     * doubles as a status: "no wifi", "1", "2", "408" and "501" are codes, and anything else is
     * treated as the response body.
     */
    public class AboutAsynch extends AsyncTask<Void,Void,String>{


        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it is only set between those
         * two callbacks.
         */
        ProgressDialog progress;

        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(AboutActivity.this);
            progress.setMessage("Details loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setIndeterminate(true);
            progress.show();
        }
        protected String doInBackground(Void... args) {


            // Default result, returned unchanged when neither connectivity check passes.
            String text= "no wifi";
            int returnCode;

            Log.v(TAG, "Inside doInBackground");
            boolean isOnline = Connectivity.isOnline(getApplicationContext());

            Log.v(TAG, "isOnline:" + isOnline);

            // Either check passing is enough to attempt the request.
            if (Connectivity.haveWifi(getApplicationContext()) || isOnline) {
                Log.v(TAG, "haveWifi");

                try {


                    HttpClient client = new HttpClient();
                    // Connect and read timeouts are both 60000 ms, so a stalled server can keep
                    // the dialog up for a minute in each phase before "408" is returned.
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(60000);
                    client.getHttpConnectionManager().getParams().setSoTimeout(60000);
                    BufferedReader br = null;

                    // Sent with no body or parameters; the endpoint name is appended directly to
                    // BASE_URL.
                    PostMethod method = new PostMethod(ApiClient.BASE_URL + "getAbout");


                    StringBuilder sb = new StringBuilder();

                    try {
                        try {
                            // Transport failures map to codes: no response gives "1", a connect or
                            // read timeout gives "408", and an unresolved host gives "2". Other
                            // IOExceptions fall to the outer catch and also give "1".
                            returnCode = client.executeMethod(method);
                            Log.v(TAG, "returnCode:" + returnCode);
                        } catch (NoHttpResponseException e) {
                            return "1";//if this error happen return 1
                        } catch (ConnectTimeoutException e) {
                            return "408";
                        } catch (SocketTimeoutException ste) {
                            return "408";
                        } catch (UnknownHostException e) {
                            return "2";
                        }

                        // Status mapping: 501 gives "501", and any other non-200 status, such as
                        // 404 or 500, gives "1".
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
                            return "501";
                        } else if (returnCode != HttpStatus.SC_OK) {
                            return "1";
                        }

                        // status 200: read the response body
                        br = new BufferedReader(
                                new InputStreamReader(method.getResponseBodyAsStream()));

                        try {
                            String readLine;
                            // readLine strips line breaks and they are not added back, so a
                            // multi-line body arrives as a single line.
                            while (((readLine = br.readLine()) != null)) {
                                sb.append(readLine);

                            }
                        } catch (IOException e) {
                            return "1";

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "1";
                    } finally {
                        // Runs on every exit, including the early returns above. It releases the
                        // connection and closes the reader only if the reader was opened.
                        method.releaseConnection();
                        if (br != null)
                            try {
                                br.close();
                            } catch (Exception fe) {
                                fe.printStackTrace();
                            }
                    }


                    // A 200 response with an empty body yields "", which matches no code. It
                    // therefore goes to JSON parsing, which throws, and the local record is shown
                    // instead.
                    text = sb.toString();


                    System.out.println(sb.toString());

                    return text;

                }  catch (Exception e) {
                    Log.v(TAG, "EXC:" + e.getMessage());
                    e.printStackTrace();
                    // Any other failure returns the exception's message. A null message makes
                    // onPostExecute only dismiss the dialog; a non-null one fails JSON parsing and
                    // falls back to the local record.
                    return e.getLocalizedMessage();

                }
            }else{
                Log.v(TAG, "no wifi");
                return text;
            }
        }


        protected void onPostExecute(String text) {
            progress.dismiss();


            AboutAndContact aboutAndContact;


            // With a null result nothing is displayed or saved, and the text view keeps its layout
            // content.
            if(text != null){
                System.out.println("text:" + text);

                if (text.equals("no wifi") || text.equals("1") || text.equals("408") || text.equals("2") || text.equals("501")) {
                    getAboutUsFromLocalDB();
                }else {
                    try {
                        // The expected shape is an array holding exactly one inner array [id,
                        // about, contact], for example [[1,"About","Contact"]]. A wrong shape or
                        // element type makes a getter or cast throw, which lands in the catch
                        // below.
                        JSONArray jsonArr = new JSONArray(text);

                        System.out.println("jsonArr.length:"+jsonArr.length());

                        aboutAndContact = new AboutAndContact();
                        // Zero rows or more than one row both fall back to the stored record, and
                        // nothing is saved.
                        if(jsonArr.length() == 1){
                            aboutAndContact.setID((Integer) jsonArr.getJSONArray(0).get(0));
                            aboutAndContact.setAboutUs((String) jsonArr.getJSONArray(0).get(1));
                            aboutAndContact.setContactUs((String) jsonArr.getJSONArray(0).get(2));
                        } else {
                            getAboutUsFromLocalDB();
                            return;
                        }

                        // The view is updated before saving. If the save throws, the catch redraws
                        // the view from whatever is stored.
                        getView(aboutAndContact);

                        DBHandler dbHandler = new DBHandler(getApplicationContext());
                        // Stores the fresh record so that later failures have this data to fall
                        // back on.
                        dbHandler.saveAboutUsAndContactUs(aboutAndContact);


                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        getAboutUsFromLocalDB();
                    }
                }
            }

        }
    }

}
