/*
 * Fetches the doctors of one department from the server, lists them, and opens a doctor's
 * portfolio when a row is tapped. onCreate reads the deptID extra and starts DoctorListAsynch. Its
 * background step either returns the response body or one of the short code strings held in the
 * ERROR_ fields. onPostExecute turns those codes into toasts, or parses the body into Doctor
 * objects and attaches DoctListAdapter and a click listener. The adapter fills each row and starts
 * a DownloadImageTask for the doctor's photo. The task tags the row's ImageView so that only the
 * newest download may set the picture.
 */
package com.selvovik.opbook;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.modal.Doctor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NoHttpResponseException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.json.JSONArray;

public class DoctListActivity extends AppCompatActivity{


    /**
     * Log tag taken from the class name, used by every Log call in this activity.
     */
    private String TAG=DoctListActivity.class.getSimpleName();

    /**
     * Bound in onCreate and filled only in onPostExecute, after a successful parse.
     */
    ListView doctListView;


    /**
     * doInBackground returns these codes instead of a body, and onPostExecute checks them with
     * equals. They must therefore stay distinct from each other and from "no wifi".
     */
    public String ERROR_NO_RESPONSE="1";
    public String ERROR_TIME_OUT="408";
    public String ERROR_NOT_IMPLEMENTED="501";
    public String ERROR_UNKNOWN_HOST="2";
    /**
     * Milliseconds, used as both the connect timeout and the socket read timeout, so each phase
     * may wait up to 60 seconds.
     */
    private static int CONNECTION_TIMEOUT = 60000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent=getIntent();
        Bundle extras = intent.getExtras();
        Integer deptID = extras.getInt("deptID");

        // Reuses the department list layout, so the list view is looked up by the deptList id.
        setContentView(R.layout.activity_dept_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        doctListView = (ListView)findViewById(R.id.deptList);

        // Hands the department id to the task, where doInBackground reads it as params[0] off the
        // main thread.
        new DoctorListAsynch().execute(deptID);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    /**
     * Shows a spinner dialog in onPreExecute and dismisses it in onPostExecute. Either way the UI
     * thread receives one string: a body, an error code, "no wifi", or an exception message.
     */
    public   class DoctorListAsynch extends AsyncTask<Integer, Void, String> {

        ProgressDialog progress;
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(DoctListActivity.this);
            progress.setMessage("Doctors list is loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            progress.show();
        }

        @Override
        protected String doInBackground(Integer... params) {
            int deptID=params[0];

            boolean online=Connectivity.isOnline(getApplicationContext());
            Log.v(TAG, "isOnline:" + online);
            try{
                // The request is sent if either check passes. Otherwise the marker "no wifi" goes
                // back, and onPostExecute shows it as a no-connection toast.
                if (Connectivity.haveWifi(getApplicationContext())||online) {
                    Log.v(TAG, "haveWifi");
                    HttpClient hc = new HttpClient();
                    hc.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    hc.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);
                    BufferedReader br = null;
                    // The department id travels in the query string of a POST that has no body;
                    // for example, deptID 3 gives BASE_URL + "getDoctForNav?deptID=3".
                    PostMethod method = new PostMethod(ApiClient.BASE_URL+"getDoctForNav?deptID="+deptID);
                    StringBuilder sb = new StringBuilder();
                    try {
                        int returnCode = hc.executeMethod(method);
                        Log.v(TAG,"returnCode:"+returnCode);
                        // Only 501 gets its own error; every other status but 200, 404 and 500
                        // included, is reported as no response.
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
                            return ERROR_NOT_IMPLEMENTED;
                        } else if (returnCode != HttpStatus.SC_OK) {
                            return ERROR_NO_RESPONSE;
                        } else {
                            br = new BufferedReader(new InputStreamReader(method.getResponseBodyAsStream()));
                            String readLine="";

                            try {
                                // readLine drops line breaks, so the body is rebuilt as the lines
                                // joined end to end.
                                while ((readLine = br.readLine()) != null) {
                                    sb.append(readLine);
                                }
                            } catch (IOException readExc) {
                                return ERROR_NO_RESPONSE;
                            }
                        }
                    }catch (NoHttpResponseException exp1){
                        return ERROR_NO_RESPONSE;
                    }catch (ConnectTimeoutException exp){
                        return ERROR_TIME_OUT;
                    }catch (SocketTimeoutException socketExc){
                        return ERROR_TIME_OUT;
                    }catch (UnknownHostException ue){
                        return  ERROR_UNKNOWN_HOST;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        return ERROR_NO_RESPONSE;
                    }
                    finally {
                        // Runs on every path, including the early returns for a status or read
                        // error, so the connection is always released.
                        method.releaseConnection();
                        if (br != null) try {
                            br.close();
                        } catch (Exception fe) {
                            fe.printStackTrace();
                        }
                    }
                    // Reached only after a 200 status and a complete read; an empty body gives an
                    // empty string here.
                    System.out.println(sb.toString());
                    return sb.toString();
                }else{
                    Log.v(TAG,"no wifi");
                    return "no wifi";
                }
            }catch (Exception e){
                Log.v(TAG,"EXC:"+e.getMessage());
                return e.getLocalizedMessage();
            }
        }
        @Override
        protected void onPostExecute(String text) {
            // Dismissed before any branch, so the spinner goes away even when the result is null.
            progress.dismiss();
            if (text != null) {
                System.out.println("text:"+text);

                if(text.equals("no wifi")){
                    Toast.makeText(getApplicationContext(), "Sorry! Internet connection is not available",
                            Toast.LENGTH_SHORT).show();
                }else if(text.equals(ERROR_NO_RESPONSE)){
                    Toast.makeText(getApplicationContext(),
                            "Sorry! No response from server, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG,"ERROR_NO_RESPONSE");
                }else if(text.equals(ERROR_TIME_OUT)){
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG,"ERROR_TIME_OUT");
                }else if(text.equals(ERROR_NOT_IMPLEMENTED)){
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time", Toast.LENGTH_LONG).show();
                    Log.v(TAG,"ERROR_NOT_IMPLEMENTED");
                }else if(text.equals(ERROR_UNKNOWN_HOST)){
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection", Toast.LENGTH_LONG).show();
                    Log.v(TAG,"ERROR_UNKNOWN_HOST");
                }else{
                    try {

                        // Each element must itself be an array: index 0 an int id, 1 the name, 3
                        // the department, 4 the license code, 5 the photo name or JSON null. Index
                        // 2 is not read. A wrong type fails the cast, and the catch below shows it
                        // as a toast.
                        JSONArray jsonArr = new JSONArray(text);
                        // Declared final so the click listener can capture it.
                        final ArrayList<Doctor> doctList=new ArrayList<Doctor>();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            Doctor doctor=new Doctor();
                            doctor.setID((int) jsonArr.getJSONArray(i).get(0));
                            doctor.setName((String) jsonArr.getJSONArray(i).get(1));
                            doctor.setDepartment((String) jsonArr.getJSONArray(i).get(3));
                            doctor.setLicenseCode((String) jsonArr.getJSONArray(i).get(4));
                            // In org.json, JSONObject.NULL equals null, so a JSON null leaves the
                            // photo unset and the adapter skips the download.
                            if(!jsonArr.getJSONArray(i).get(5).equals(null)){
                                doctor.setPhoto((String) jsonArr.getJSONArray(i).get(5));
                            }
                            doctList.add(doctor);
                        }
                        doctListView.setAdapter(new DoctListAdapter(DoctListActivity.this, doctList));
                        doctListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                try {

                                    // The position indexes the same list the adapter shows, so it
                                    // picks the tapped doctor.
                                    Doctor doctor = doctList.get(position);
                                    Intent intent = new Intent(getApplicationContext(), DoctPortfolioActivity.class);
                                    // The portfolio screen receives only the doctor id, under the
                                    // key doctID.
                                    intent.putExtra("doctID", doctor.getID());
                                    startActivity(intent);
                                }catch (Exception e){
                                    Toast.makeText(getApplicationContext(),"Error:"+e.getMessage(),
                                            Toast.LENGTH_SHORT).show();
                                    e.printStackTrace();
                                }
                            }
                        });


                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                        Toast.makeText(getApplicationContext(),"Error:"+e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Binds a list of Doctor objects to doct_row views, recycling any row view it is given.
     */
    public class DoctListAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<Doctor> data;
        private LayoutInflater inflater=null;

        public DoctListAdapter(Activity a, ArrayList<Doctor> d) {
            activity = a;
            data = d;
            // Looked up once here and reused for every row inflation.
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position itself rather than the Doctor; the click listener reads from
         * doctList directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // A new row is inflated only when no recycled view is supplied; otherwise the recycled
            // view's children are overwritten below.
            if(convertView==null) vi = inflater.inflate(R.layout.doct_row, null);

            TextView title = (TextView)vi.findViewById(R.id.title1); // title
            TextView department = (TextView)vi.findViewById(R.id.artist1); // department
            final ImageView thumb_image=(ImageView)vi.findViewById(R.id.list_image1); // thumb image
            TextView licenseCode = (TextView)vi.findViewById(R.id.timeSlotTxt1); // license code
            Doctor doct = data.get(position);

            // Setting all values in listview
            title.setText(doct.getName());
            department.setText(doct.getDepartment());
            // The doctor id is stored as the department view's tag alongside its text.
            department.setTag(doct.getID());
            licenseCode.setText(doct.getLicenseCode());
            // A new download starts on every getView call, so scrolling back to a row fetches its
            // photo again. The placeholder shows until the photo arrives, and only the row's latest
            // download, tagged on its image, sets it, so a recycled row shows no other doctor's.
            thumb_image.setImageResource(R.drawable.placeholder);
            thumb_image.setTag(null);
            if(doct.getPhoto()!=null){
                new DownloadImageTask(thumb_image)
                        .execute("http://clinic-server.example:9090/Cortex//profile//userProfile//"+doct.getPhoto());
            }
            return vi;
        }


        /**
         * Downloads one photo URL into a Bitmap, each with its own loading dialog, and hands the
         * result to the ImageView it was built for.
         */
        private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
            ImageView bmImage;
            ProgressDialog progress;
            public DownloadImageTask(ImageView bmImage) {
                this.bmImage = bmImage;
                // Setting the tag in the constructor makes the newest task own the view, replacing
                // the tag of any earlier task for the same row.
                bmImage.setTag(this);
            }
            protected void onPreExecute() {
                super.onPreExecute();
                progress = new ProgressDialog(DoctListActivity.this);
                progress.setMessage("Loading image...");
                progress.setProgressStyle(-2);
                progress.setIndeterminate(true);
                progress.show();
            }

            protected Bitmap doInBackground(String... urls) {
                String urldisplay = urls[0];
                Bitmap bitmap = null;
                // try-with-resources closes the stream whether decoding succeeds or throws.
                try (InputStream in = new URL(urldisplay).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // Log.e needs a message that is not null, and some exceptions have none; the
                    // result stays null and onPostExecute clears the image.
                    Log.e("Error", e.toString());
                    e.printStackTrace();
                }
                return bitmap;
            }

            protected void onPostExecute(Bitmap result) {
                progress.dismiss();
                // The identity check lets a task whose row has since started another download
                // finish without touching the image; its dialog is still dismissed first.
                if (bmImage.getTag() == this) bmImage.setImageBitmap(result);
            }
        }
    }
}
