/*
 * Builds a read-only list from every appointment stored through DBHandler, showing each as
 * department and doctor above date, slot and patient name. The rows come from one query run while
 * the activity is created, so later changes show only after it is recreated. It reuses the
 * department list layout, whose list view id is deptList.
 */
package com.selvovik.opbook;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ListView;

import com.selvovik.opbook.adapter.TextRowAdapter;
import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.OnlineAppointment;

/**
 * Lists the appointments that PatientBookActivity saved in the local db.
 */
public class AppListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dept_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ListView appList = (ListView) findViewById(R.id.deptList);
        // getAllAppointments runs synchronously on the main thread here, and the list it returns
        // becomes the adapter's backing data.
        appList.setAdapter(new TextRowAdapter<OnlineAppointment>(this, android.R.layout.simple_list_item_2,
                new DBHandler(getApplicationContext()).getAllAppointments()) {
            @Override
            protected String firstLine(OnlineAppointment app) {
                return app.getDept() + " - " + app.getDoct();
            }

            @Override
            protected String secondLine(OnlineAppointment app) {
                return app.getAppDateString() + " " + app.getSlot() + "  " + app.getFirstName() + " " + app.getLastName();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow arrives as android.R.id.home and is treated as Back, so it
        // returns to whatever screen is below rather than to a fixed parent.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
