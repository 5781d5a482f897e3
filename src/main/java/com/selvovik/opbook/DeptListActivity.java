/*
 * Shows a list of departments fetched from a remote service and opens a doctor list for the one
 * the user taps. onCreate sets up the toolbar with an up button and starts DeptListAsynch. Its
 * background step checks connectivity, posts to the getDept endpoint and returns either the
 * response body or a short marker string. onPostExecute, on the main thread, compares that string
 * against the marker values and shows a toast for each failure kind. Otherwise it parses the body
 * into Department objects and binds them to deptListView through DeptListAdapter. Tapping a row
 * starts DoctListActivity with that department's ID, and the toolbar home item acts as back.
 */
package com.selvovik.opbook;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.selvovik.opbook.adapter.DeptListAdapter;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.modal.Department;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;

public class DeptListActivity extends AppCompatActivity {
    /**
     * Tag for the Log.v calls in this activity and its task.
     */
    private  String TAG=DeptListActivity.class.getSimpleName();

    /**
     * Marker strings that doInBackground returns in place of a body. onPostExecute tells them
     * apart from data only by exact string equality, so each must differ from the others and from
     * "no wifi". 408 and 501 match HTTP status numbers, while 1 and 2 are local codes for no
     * response and unknown host.
     */
    public String ERROR_NO_RESPONSE="1";
    public String ERROR_TIME_OUT="408";
    public String ERROR_NOT_IMPLEMENTED="501";
    /**
     * Used for both the connect timeout and the socket read timeout: 60*1000 = 60000 ms, so a
     * stalled connect or a silent server each fail after one minute.
     */
    private static int CONNECTION_TIMEOUT = 60*1000;
    public String ERROR_UNKNOWN_HOST="2";
    /**
     * Assigned in onCreate and read only in onPostExecute.
     */
    ListView deptListView ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The task starts before deptListView is assigned. This works because onPostExecute runs on
        // the main thread only after onCreate returns, so deptListView is set by the time results
        // arrive.
        new DeptListAsynch().execute();
        deptListView = (ListView) findViewById(R.id.deptList);
    }


    /**
     * Runs the request off the main thread and hands a single String to onPostExecute: either the
     * raw response body or one of the marker values. As an inner class it reads the activity's
     * fields and context directly.
     */
    public class DeptListAsynch extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... param) {

            try {

                Log.v(TAG, "Inside doInBackground");

                boolean isOnline = Connectivity.isOnline(getApplicationContext());
                Log.v(TAG,"isOnline:"+isOnline);

                // The request goes ahead when either Connectivity check passes; only when both
                // report false does the task return the "no wifi" marker.
                if (Connectivity.haveWifi(getApplicationContext()) || isOnline) {

                    Log.v(TAG, "haveWifi");

                    // A new client is built for each run, and both timeouts are set on its
                    // connection manager before the request executes.
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    client.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);
                    BufferedReader reader = null;
                    // The POST carries no parameters; the endpoint name is appended directly to
                    // ApiClient.BASE_URL.
                    PostMethod post = new PostMethod(ApiClient.BASE_URL + "getDept");

                    StringBuilder sb = new StringBuilder();

                    try {

                        int returnCode = client.executeMethod(post);
                        Log.v(TAG, "returnCode:" + returnCode);
                        // Status 501 has its own error code, and any other status but 200 is
                        // reported as no response. Only a 200 body is read and parsed as JSON.
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
                            return ERROR_NOT_IMPLEMENTED;
                        } else if (returnCode != HttpStatus.SC_OK) {
                            return ERROR_NO_RESPONSE;
                        } else {
                            // Lines are appended without separators, so the body arrives as one
                            // string. JSON parsing does not depend on the line breaks.
                            reader = new BufferedReader(new InputStreamReader(post.getResponseBodyAsStream()));

                            String line;

                            try {
                                while ((line = reader.readLine()) != null) {


                                    sb.append(line);

                                }
                            } catch (IOException e) {
                                // A read failure partway through discards what was read and
                                // reports no response, rather than passing a truncated body to the
                                // parser.
                                return ERROR_NO_RESPONSE;
                            }
                        }


                    }catch (NoHttpResponseException e) {

                        return ERROR_NO_RESPONSE;
                    }catch (ConnectTimeoutException e) {

                        return ERROR_TIME_OUT;
                    }

                    catch (SocketTimeoutException e) {

                        return ERROR_TIME_OUT;
                    }
                    catch (UnknownHostException e) {

                        return ERROR_UNKNOWN_HOST;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        return ERROR_NO_RESPONSE;
                    }
                    finally {
                        // Runs on every path, including the early returns, so the connection is
                        // released and the reader is closed when it was opened.
                        post.releaseConnection();
                        if(reader!=null) {
                            try {
                                reader.close();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    }

                    // Reached only after a 200 response read without error. An empty body yields
                    // an empty string, which later fails JSON parsing and shows an error toast.
                    String text = sb.toString();

                    System.out.println(sb.toString());
                    return text;

                }
                else
                {

                    Log.v(TAG,"no wifi");
                    return "no wifi";



                }
            }catch(Exception e)
            {
                // Catches failures outside the request, such as from the connectivity checks. The
                // message is returned and, since it matches no marker, goes to JSON parsing and
                // fails there. If the message is null, onPostExecute shows nothing.
                Log.v(TAG,"EXC:"+e.getMessage());
                e.printStackTrace();


                return  e.getLocalizedMessage();
            }



        }

        @Override
        protected void onPostExecute(final String text) {
            // A null result, which only the outer catch can produce, leaves the screen unchanged.
            if(text!=null) {

                System.out.println("text:"+text);
                // Markers are checked first; any other string is treated as the JSON body.
                if (text.equals("no wifi")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Wifi is not connected", Toast.LENGTH_LONG).show();
                } else if (text.equals(ERROR_NO_RESPONSE)) {
                    Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NO_RESPONSE");
                } else if(text.equals(ERROR_TIME_OUT)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_TIME_OUT");
                }
                else if(text.equals(ERROR_NOT_IMPLEMENTED)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NOT_IMPLEMENTED");
                }
                else if(text.equals(ERROR_UNKNOWN_HOST)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection", Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_UNKNOWN_HOST");
                }
else
                {

                            try {

                                // The body must be an array of arrays, each row holding ID, name
                                // and code at indexes 0, 1 and 2. For example,
                                // [[3,"Cardiology","CAR"]] yields one Department with ID 3. The
                                // casts need the ID as an Integer and the other two as strings;
                                // otherwise a ClassCastException reaches the catch below.
                                JSONArray jsonArr = new JSONArray(text);
                                System.out.println("jsonArr.length:"+jsonArr.length());
                                final ArrayList<Department> deptList = new ArrayList<>();
                                for (int j = 0; j < jsonArr.length(); j++) {
                                    Department dept = new Department();
                                    dept.setDeptID((Integer) jsonArr.getJSONArray(j).get(0));
                                    dept.setDeptName((String)jsonArr.getJSONArray(j).get(1));
                                    dept.setDeptCode((String)jsonArr.getJSONArray(j).get(2));
                                    System.out.println(jsonArr.getJSONArray(j).get(0)+":"+jsonArr.getJSONArray(j).get(1));
                                    deptList.add(dept);
                                }


                                // Pass results to ListViewAdapter Class
                                DeptListAdapter deptListAdapter = new DeptListAdapter(DeptListActivity.this, deptList);
                                // Binds the Adapter to the ListView
                                deptListView.setAdapter(deptListAdapter);

                                // The listener reads from deptList, the same list the adapter
                                // shows, so the clicked position maps directly to the tapped
                                // Department.
                                deptListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        try {
                                            Department department = deptList.get(position);
                                            Intent intent = new Intent(getApplicationContext(), DoctListActivity.class);
                                            // DoctListActivity receives the ID under the key
                                            // "deptID".
                                            intent.putExtra("deptID",department.getDeptID());


                                            startActivity(intent);

                                        }catch(Exception e)
                                        {
                                            // Failures while starting the next screen show a short
                                            // toast and leave the list in place.
                                            Toast toast = Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT);
                                            toast.show();
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            } catch (Exception e) {
                                // Any parse or cast failure leaves the list empty and is shown to
                                // the user.
                                System.out.println(e.getMessage());
                                Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }

                        }


                }
            }
        }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
