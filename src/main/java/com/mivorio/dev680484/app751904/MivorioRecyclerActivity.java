/*
 * onCreate sets up the screen through setupActivity, then fills the layout's recycler with one
 * grid entry per name in the activity_000_classes array. Each name is resolved against the package
 * into a ComponentName. EntryAdapter labels the row with that activity's manifest label, or with
 * the raw name when the package manager does not know it. A tap starts the component explicitly.
 */
package com.mivorio.dev680484.app751904;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen whose recycler lists the app's activities (getActivityClasses()), each under its label
 * from the manifest; a tap starts that activity.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {

    /**
     * Columns of the grid before ColumnGridLayoutManager widens it.
     */
    static final int PREFERRED_COLUMNS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // setupActivity sets the content view, so findViewById below only finds the recycler after
        // this call.
        setupActivity();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The layout manager starts from PREFERRED_COLUMNS. The dashboard tests expect 2 columns
        // on a default screen and 3 at w800dp landscape.
        recyclerView.setLayoutManager(new ColumnGridLayoutManager(this, PREFERRED_COLUMNS));
        recyclerView.setAdapter(new EntryAdapter(getActivityClasses()));
    }

    @Override
    protected void initLayout() {

        setContentView(R.layout.photo_index_main);
    }

    @Override
    public String[] getActivityClasses() {

        return getResources().getStringArray(R.array.activity_000_classes);
    }

    private ComponentName componentOf(String activity) {

        // Names are relative to the package: "Gallery130380" becomes the class packageName +
        // ".Gallery130380".
        return new ComponentName(this, getPackageName() + '.' + activity);
    }

    private final class EntryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] activities;

        EntryAdapter(String[] activities) {

            this.activities = activities;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            // An empty anonymous holder is enough because the row is a single TextView, reached
            // through itemView.
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final ComponentName component = componentOf(activities[position]);
            CharSequence label;
            try {
                label = getPackageManager().getActivityInfo(component, 0).loadLabel(getPackageManager());
            } catch (PackageManager.NameNotFoundException e) {
                // An activity the package manager cannot find still gets a row, shown under its
                // array name.
                label = activities[position];
            }
            ((TextView) holder.itemView).setText(label);
            // A new listener is set on every bind, so a recycled row starts the component of its
            // current position, not of the one it first showed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent().setComponent(component));
                }
            });
        }

        @Override
        public int getItemCount() {

            return activities.length;
        }
    }
}
