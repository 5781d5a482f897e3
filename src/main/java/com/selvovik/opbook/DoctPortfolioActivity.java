/*
 * Shows one doctor's portfolio screen: it reads the doctor ID from the launching intent, fetches
 * the portfolio from the server on a background thread, and on the main thread either shows a
 * toast for an error or fills the header views and two lists from the JSON reply. The fetch task
 * hands back one string that is either the raw body or a short marker (an error code, "no wifi",
 * or an exception message), and onPostExecute tells these apart by string equality. The header is
 * filled through getView, which may start a second task that downloads the photo into the image
 * view. Each task opens a progress dialog in onPreExecute and closes it in onPostExecute, so both
 * must be started from the main thread.
 */
package com.selvovik.opbook;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvovik.opbook.adapter.EducationListAdapter;
import com.selvovik.opbook.adapter.ExperienceListAdapter;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.modal.Education;
import com.selvovik.opbook.modal.Experience;
import com.selvovik.opbook.modal.Portfolio;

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
import org.json.JSONObject;

public class DoctPortfolioActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate and used by the fetch task's onPostExecute to attach the experience and
     * education adapters.
     */
    ListView expListView,eduListView;
    private String TAG = "DoctPortfolioActivity";
    /**
     * 60,000 ms, used for both the connect timeout and the socket read timeout of each request.
     */
    private static int CONNECTION_TIMEOUT = 1000 * 60;

    /**
     * Marker results from doInBackground, matched by equals in onPostExecute. A response body that
     * is exactly one of these strings is treated as that error and not parsed.
     */
    public String ERROR_NO_RESPONSE = "1";
    public String ERROR_TIME_OUT ="408";
    public String ERROR_NOT_IMPLEMENTED="501";
    public String ERROR_UNKNOWN_HOST = "2";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        // getInt gives 0 when the "doctID" key is absent. If the intent has no extras at all,
        // getExtras returns null and this line throws.
        Integer doctId = extras.getInt("doctID");
        //The key argument here must match that used in the other activity

        setContentView(R.layout.activity_doct_portfolio);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow, whose android.R.id.home click onOptionsItemSelected turns into a
        // back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The task is started before the list fields are assigned. This only works because
        // onPostExecute always runs on the main thread after onCreate has returned, and by then
        // expListView and eduListView are set.
        new DoctorPortfolioAsynch().execute(doctId);
        expListView = (ListView) findViewById(R.id.expList);
        eduListView = (ListView) findViewById(R.id.eduList);



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; every other item goes to the superclass.
        switch (item.getItemId()){
            case android.R.id.home :
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Downloads one image URL and decodes it into a Bitmap for the given ImageView. On any failure
     * the bitmap stays null, and setImageBitmap(null) then leaves the view with no image.
     */
    private class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {
        ImageView bmImage;
        ProgressDialog progress;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


            progress = new ProgressDialog(DoctPortfolioActivity.this);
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
                // decodeStream returns null when the bytes are not an image it can decode, so the
                // result can be null without an exception.
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // Log.e needs a message that is not null, and some exceptions have no message.
                Log.e("Error", e.toString());
                e.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Runs on the main thread. The dialog is dismissed before the bitmap is set, including
         * when result is null.
         */
        protected void onPostExecute(Bitmap result) {
            progress.dismiss();
            bmImage.setImageBitmap(result);

        }
    }

    /**
     * Posts the doctor ID to the portfolio endpoint and returns either the body of a 200 reply or
     * a marker string. Every failure path inside returns a value, so onPostExecute always receives
     * a result that may be a marker.
     */
    public class DoctorPortfolioAsynch extends AsyncTask <Integer,Void,String> {

        ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = new ProgressDialog(DoctPortfolioActivity.this);
            progress.setMessage("Doctors details loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);

            progress.show();
        }

        @Override
        protected String doInBackground(Integer... params) {

            // params[0] is the doctor ID passed to execute in onCreate; the Integer is unboxed
            // here.
            int doctid = params[0];
            boolean isOnline = Connectivity.isOnline(getApplicationContext());
            Log.v(TAG, "isOnline:" + isOnline);

            try {
                // The request is tried when either check is true; only when both are false does
                // the task return "no wifi".
                if (Connectivity.haveWifi(getApplicationContext()) || isOnline){
                    Log.v(TAG, "haveWifi");
                    HttpClient client = new HttpClient();
                    client.getHttpConnectionManager().getParams().setConnectionTimeout(CONNECTION_TIMEOUT);
                    client.getHttpConnectionManager().getParams().setSoTimeout(CONNECTION_TIMEOUT);
                    // The doctor ID travels in the query string. No request body is set on this
                    // POST.
                    PostMethod post = new PostMethod(ApiClient.BASE_URL+"getDoctProtfolio?doctID="+doctid);
                    BufferedReader reader = null;
                    StringBuilder sb = new StringBuilder();
                    try {
                        int returnCode = client.executeMethod(post);
                        Log.v(TAG, "returnCode:" + returnCode);
                        // 501 has its own error code, and every other status but 200 is reported
                        // as no response. Only a 200 body is read as a result.
                        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
                            return ERROR_NOT_IMPLEMENTED;
                        } else if (returnCode != HttpStatus.SC_OK) {
                            return ERROR_NO_RESPONSE;
                        }
                        // InputStreamReader uses the platform default charset to decode the body.
                        reader = new BufferedReader(new InputStreamReader(post.getResponseBodyAsStream()));
                        String line = null;
                        try {
                            // readLine strips line breaks, so lines are joined with no separator.
                            // JSON still parses, since breaks between tokens are only whitespace.
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }

                        } catch (IOException e) {
                            return ERROR_NO_RESPONSE;
                        }
                        String text = sb.toString();
                        System.out.println(sb.toString());
                        return text;
                    } catch (NoHttpResponseException e) {
                        return ERROR_NO_RESPONSE;
                    }catch (ConnectTimeoutException e) {
                        return ERROR_TIME_OUT;
                    }
                    catch (SocketTimeoutException e) {
                        return ERROR_TIME_OUT;
                    }catch (UnknownHostException e) {
                        return ERROR_UNKNOWN_HOST;
                    }catch (Exception e){
                        e.printStackTrace();
                        // Whatever was read before the failure is printed, not handed back
                        System.out.println(sb.toString());
                        return ERROR_NO_RESPONSE;
                    }finally {
                        post.releaseConnection();
                        if (reader != null){
                            try {
                                reader.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }else {
                    Log.v(TAG, "no wifi");
                    return "no wifi";
                }
            }catch (Exception e){
                Log.v(TAG, "EXC:"+e.getMessage());
                return e.getLocalizedMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {

            progress.dismiss();
            // A null result matches none of the branches, so nothing is shown beyond closing the
            // dialog.
            if(result!=null) {
                System.out.println("text:"+result);
                // The markers are checked in a fixed order, and anything that matches none of them
                // is taken to be the JSON body.
                if (result.equals("no wifi")) {
                    Toast.makeText(getApplicationContext(), "Sorry! Internet connection is not available",
                            Toast.LENGTH_SHORT).show();

                }else if(result.equals(ERROR_NO_RESPONSE)){
                    Toast.makeText(getApplicationContext(), "Sorry! No response from server, please try after some time",
                            Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NO_RESPONSE");
                }
                else if(result.equals(ERROR_TIME_OUT)){
                    Toast.makeText(getApplicationContext(), "Sorry! Bad internet connection, please try after some time",
                            Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_TIME_OUT");
                }
                else if(result.equals(ERROR_NOT_IMPLEMENTED)){
                    Toast.makeText(getApplicationContext(), "Sorry! Unknown request, please try after some time",
                            Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_NOT_IMPLEMENTED");
                }
                else if(result.equals(ERROR_UNKNOWN_HOST)) {
                    Toast.makeText(getApplicationContext(), "Sorry! Bad/No internet connection",
                            Toast.LENGTH_LONG).show();
                    Log.v(TAG, "ERROR_UNKNOWN_HOST");
                }
                else{
                    // Any parse or cast failure is shown in a toast, and whatever was applied before
                    // it stays on screen. A missing "experience" key, for example, leaves the
                    // header filled in and both lists empty.
                    try {
                        JSONObject json = new JSONObject(result);
                        // "listItem" is an array of rows, each row an array. Only row 0 is read,
                        // by column position: 0 ID, 1 name, 3 department, 4 license code, 5 photo,
                        // 6 email, 7 land phone, 8 mobile. Column 2 is not used.
                        JSONArray docAttendDetailsList = json.getJSONArray("listItem");
                        System.out.println(docAttendDetailsList);

                        JSONArray docPortfolioList = json.getJSONArray("portfolio");
                        System.out.println(docPortfolioList);

                        Portfolio portfolio = new Portfolio();

                        // With zero rows or more than one row, none of these setters run, and
                        // getView shows whatever the new Portfolio holds by default.
                        if(docAttendDetailsList.length()==1){
                            // Each cast throws ClassCastException if the JSON value has another
                            // type, for example a number where a String is expected, and that
                            // lands in the catch below.
                            portfolio.setID((Integer) docAttendDetailsList.getJSONArray(0).get(0));
                            portfolio.setName((String) docAttendDetailsList.getJSONArray(0).get(1));
                            portfolio.setDepartment((String) docAttendDetailsList.getJSONArray(0).get(3));
                            portfolio.setLicenseCode((String) docAttendDetailsList.getJSONArray(0).get(4));
                            // In org.json, JSONObject.NULL.equals(null) is true, so a JSON null
                            // photo leaves the photo unset and getView then starts no download.
                            if(!docAttendDetailsList.getJSONArray(0).get(5).equals(null)) {
                                portfolio.setPhoto((String) docAttendDetailsList.getJSONArray(0).get(5));
                            }
                            portfolio.setEmail((String) docAttendDetailsList.getJSONArray(0).get(6));
                            portfolio.setLandPhone((String) docAttendDetailsList.getJSONArray(0).get(7));
                            portfolio.setMobile((String) docAttendDetailsList.getJSONArray(0).get(8));
                        }

                        if(docPortfolioList.length()==1){

                            // isNull is true for a JSON null or a missing index, and the field is
                            // then set to an empty string so its TextView is blanked. Columns 1 to
                            // 6 map to speciality, major, sub-speciality, gender, nationality and
                            // languages.
                            if(!docPortfolioList.getJSONArray(0).isNull(1)){
                                portfolio.setSpeciality((String) docPortfolioList.getJSONArray(0).get(1));
                            }else
                                portfolio.setSpeciality("");

                            if(!docPortfolioList.getJSONArray(0).isNull(2)){
                                portfolio.setMajor((String) docPortfolioList.getJSONArray(0).get(2));
                            }else
                                portfolio.setMajor("");

                            if(!docPortfolioList.getJSONArray(0).isNull(3)){
                                portfolio.setSubSpeciality((String) docPortfolioList.getJSONArray(0).get(3));
                            }else
                                portfolio.setSubSpeciality("");

                            if(!docPortfolioList.getJSONArray(0).isNull(4)){
                                portfolio.setGender((String) docPortfolioList.getJSONArray(0).get(4));
                            }else
                                portfolio.setGender("");

                            if(!docPortfolioList.getJSONArray(0).isNull(5)){
                                portfolio.setNationality((String) docPortfolioList.getJSONArray(0).get(5));
                            }else
                                portfolio.setNationality("");

                            if(!docPortfolioList.getJSONArray(0).isNull(6)){
                                portfolio.setLanguages((String) docPortfolioList.getJSONArray(0).get(6));
                            }else
                                portfolio.setLanguages("");


                        }
                        // The header is drawn before the lists are parsed, so a failure in
                        // "experience" or "education" still leaves the header on screen.
                        getView(portfolio);

                        JSONArray expListJsonArray = json.getJSONArray("experience");
                        System.out.println("experience: "+expListJsonArray);

                        ArrayList<Experience> experienceArrayList = new ArrayList<>();

                        // Each row is an array: 0 ID (Integer), 1 facility, 2 start date, 3 end
                        // date. One bad row stops the loop, and the catch skips both lists.
                        for(int i=0;i<expListJsonArray.length();i++){
                            Experience experience =  new Experience();
                            experience.setID((Integer)expListJsonArray.getJSONArray(i).get(0));
                            experience.setFacility((String)expListJsonArray.getJSONArray(i).get(1));
                            experience.setStartDate((String)expListJsonArray.getJSONArray(i).get(2));
                            experience.setEndDate((String)expListJsonArray.getJSONArray(i).get(3));
                            experienceArrayList.add(experience);

                        }
                        // Looks up the same view held in expListView; its height is fixed before
                        // the adapter is set.
                        ListView expList = (ListView)findViewById(R.id.expList);
                        ViewGroup.LayoutParams params = expList.getLayoutParams();
                        // Height is 70 dp per row, in pixels of this screen, so that every row shows
                        // without the list scrolling. For example, 3 rows give 210 dp.
                        params.height = (int) (expListJsonArray.length()*70*getResources().getDisplayMetrics().density);
                        expList.setLayoutParams(params);
                        expListView.setAdapter(new ExperienceListAdapter(DoctPortfolioActivity.this, experienceArrayList));

                        JSONArray eduListJsonArray = json.getJSONArray("education");
                        System.out.println("education: "+eduListJsonArray);

                        ArrayList<Education> educationArrayList = new ArrayList<>();

                        // Each row is an array: 0 ID, 1 course, 2 year of completion, where the
                        // year must be an Integer for the cast to pass.
                        for(int i=0;i<eduListJsonArray.length();i++){
                            Education education =  new Education();
                            education.setID((Integer)eduListJsonArray.getJSONArray(i).get(0));
                            education.setCourse((String)eduListJsonArray.getJSONArray(i).get(1));
                            education.setYearOfCompletion((Integer)eduListJsonArray.getJSONArray(i).get(2));
                            educationArrayList.add(education);
                        }
                        ListView eduList = (ListView)findViewById(R.id.eduList);
                        ViewGroup.LayoutParams paramsedu = eduList.getLayoutParams();
                        // Same 70-dp-per-row sizing as the experience list. For example, 2 rows
                        // give a height of 140 dp.
                        paramsedu.height = (int) (eduListJsonArray.length()*70*getResources().getDisplayMetrics().density);
                        eduList.setLayoutParams(paramsedu);
                        // This adapter is set only after the experience list has been filled, so a
                        // failure there leaves this list unset as well.
                        eduListView.setAdapter(new EducationListAdapter(DoctPortfolioActivity.this, educationArrayList));


                    }catch(Exception e){
                        System.out.println(e.getMessage());
                        Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Copies every Portfolio field into its view by resource ID and, when a photo name is present,
     * starts a DownloadImageTask to load it. It must run on the main thread because it touches
     * views.
     */
    public void getView(Portfolio portfolio){

        TextView name = (TextView)findViewById(R.id.doctorname);
        TextView department = (TextView)findViewById(R.id.department);
        ImageView photo = (ImageView)findViewById(R.id.list_image1);
        TextView speciality = (TextView)findViewById(R.id.specaility);
        TextView major = (TextView)findViewById(R.id.major);
        TextView subSpeciality = (TextView)findViewById(R.id.subSpeciality);
        TextView gender = (TextView)findViewById(R.id.gender);
        TextView nationality = (TextView)findViewById(R.id.nationality);
        TextView knownLanguages = (TextView)findViewById(R.id.knownLanguages);
        TextView email = (TextView)findViewById(R.id.email);
        TextView landPhone = (TextView)findViewById(R.id.landPhone);
        TextView mobile = (TextView)findViewById(R.id.mobile);


        name.setText(portfolio.getName());
        department.setText(portfolio.getDepartment());
        // The doctor ID is stored as the department view's tag, where other code can read it back
        // with getTag.
        department.setTag(portfolio.getID());
        speciality.setText(portfolio.getSpeciality());
        major.setText(portfolio.getMajor());
        subSpeciality.setText(portfolio.getSubSpeciality());
        gender.setText(portfolio.getGender());
        nationality.setText(portfolio.getNationality());
        knownLanguages.setText(portfolio.getLanguages());
        email.setText(portfolio.getEmail());
        landPhone.setText(portfolio.getLandPhone());
        mobile.setText(portfolio.getMobile());

        // The photo URL is a fixed prefix plus the stored file name. With no photo, the image view
        // keeps its layout content.
        if(portfolio.getPhoto()!=null){
            new DownloadImageTask(photo).execute("http://images.example:9090/Cortex//profile//userProfile//"+portfolio.getPhoto());
        }


    }



}
