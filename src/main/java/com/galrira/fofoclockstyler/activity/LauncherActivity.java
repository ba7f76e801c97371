/*
 * Shows the device's launchable apps in a grid and starts the one the user taps, ordering the grid
 * by name, by launch count or by last launch time. The layout comes from intent extras: grid
 * width, round screen, and x and y, which pick the column count and the order. At creation the
 * list is read from a space-separated text file; if reading throws, it is rebuilt by querying the
 * package manager, which also appends a refresh entry, saves icons as PNG files and rewrites the
 * list file. mInstalledApps is shared by the adapter, click handler, sorter and saver, and a grid
 * position is always an index into it. Usage numbers live in AppNumber objects, are bumped on each
 * click and are written back to the file in onDestroy.
 */
package com.galrira.fofoclockstyler.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrira.fofoclockstyler.Constant;
import com.galrira.fofoclockstyler.R;
import com.galrira.fofoclockstyler.util.LogUtil;
import com.galrira.fofoclockstyler.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.galrira.fofoclockstyler.util.LogUtil.LOGD;

public class LauncherActivity extends Activity implements AdapterView.OnItemClickListener,AbsListView.OnScrollListener {
    private static final String TAG = LogUtil.makeLogTag(LauncherActivity.class);
    /**
     * Lets the inner adapter reach the activity's system services when it builds its inflater.
     */
    private final Activity act = this;
    /**
     * Paddings and the label height are raw pixel values, because setPadding and setHeight take
     * pixels.
     */
    private static final int PADDING_IMAGE_SMALL = 5;
    private static final int PADDING_IMAGE_BIG = 10;
    private static final int TEXTVIEW_HEIGHT = 36;
    /**
     * Order codes are chosen once in onCreate; LIST_ORDER_NAME is the only one that hides the top
     * label.
     */
    private static final int LIST_ORDER_NAME = 1;
    private static final int LIST_ORDER_MOST = 2;
    private static final int LIST_ORDER_RECENTLY = 3;

    /**
     * Only 2 and 4 are ever set, and the adapter sizes cells for just these two values.
     */
    private int mColumnNumber;
    /**
     * Must be sorted before the adapter reads it, since position and item id are plain indexes.
     */
    private final ArrayList<AppInfo> mInstalledApps = new ArrayList<AppInfo>();
    /**
     * Filled only by refreshAppList and keyed by class name; on a first load from the system it is
     * empty, so every app gets a fresh number.
     */
    private  final Hashtable<String,AppNumber> mBackupedAppsNumbers = new Hashtable<String,AppNumber>();
    private int mListOrder;
    private AppGridAdaptor mAppGridAdaptor;
    private PackageManager mPackageManager = null;
    /**
     * Cell width in pixels; in two-column mode the icon is shrunk by TEXTVIEW_HEIGHT to leave room
     * for the label.
     */
    private int mItemWidth;
    private int mImagePadding;
    /**
     * Used as both package and class name of a pseudo entry that is not an installed app; tapping
     * it rebuilds the list instead of launching.
     */
    private static final String REFRESH_APPS = "com.galrira.aw.refresh.apps";
    /**
     * The name sort always places this package first.
     */
    private static final String SETTINGS_APP = "com.google.android.apps.wearable.settings";
    private TextView mGridTopLabel;
    private AnimationDrawable mReloading;
    private ImageView mReloadingImageView;
    /**
     * Set by any tap; onDestroy writes the list back only when it is true, so bumped counts reach
     * the file.
     */
    private boolean mAppOnceClicked;
    /**
     * Field separator of the list file; the label is the last of five fields, so it may itself
     * contain spaces.
     */
    private static final String SPACE = " ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults of 2 and 3 select the two-column, most-used layout.
        int x = getIntent().getIntExtra("x",2);
        int y = getIntent().getIntExtra("y",3);
        int globalPadding = 0;

        int gW = getIntent().getIntExtra("gW",320);
        boolean isRound = getIntent().getBooleanExtra("isRound",false);
        if(isRound){
            // keep the grid inside the inscribed square of a round screen
            double sqrtTwo = Math.sqrt(2);
            // Margin that fits the inscribed square, (gW - gW/√2)/2, rounded down to an even
            // number; for gW 320 it gives floor(23.43) * 2 = 46 px per side.
            globalPadding = ((int) Math.floor(gW * (sqrtTwo - 1) / (4 * sqrtTwo))) * 2;
        }
        // One quarter of the inner width: (320 - 92) / 4 = 57 on a round 320 px screen, 80 on a
        // square one.
        int w = (gW - globalPadding * 2)/4;
        mColumnNumber = 2;
        mItemWidth = w * 2;
        mImagePadding = PADDING_IMAGE_BIG;
        // two columns, sorted by usage
        if(x == 2){
            if(y == 3) {
                mListOrder = LIST_ORDER_MOST;
            }else{
                mListOrder = LIST_ORDER_RECENTLY;
            }
        }else{
            // sorted by name, four columns when y is 4
            mListOrder = LIST_ORDER_NAME;
            if(y == 4){
                mColumnNumber = 4;
                mItemWidth = w;
                mImagePadding = PADDING_IMAGE_SMALL;
            }
        }

        // The package manager must be set before getAppList, because the system fallback queries
        // it.
        mPackageManager = getPackageManager();
        getAppList();

        setContentView(R.layout.activity_launcher);

        mReloadingImageView = (ImageView) findViewById(R.id.reloadingImage);
        // The cast needs the layout to give this view an animation-list background, or a
        // ClassCastException is thrown.
        mReloading = (AnimationDrawable) mReloadingImageView.getBackground();

        mGridTopLabel = (TextView)findViewById(R.id.gridLabel);
        String label = "";
        // The default branch covers LIST_ORDER_NAME; the label is hidden there and its text stays
        // empty.
        switch (mListOrder){
            default:
                mGridTopLabel.setVisibility(GONE);
                break;
            case LIST_ORDER_MOST:
                label = getString(R.string.most_used);
                break;
            case LIST_ORDER_RECENTLY:
                label = getString(R.string.recently_launched);
                break;
        }
        mGridTopLabel.setText(label);

        GridView gridView = (GridView) findViewById(R.id.gridView);
        gridView.setNumColumns(mColumnNumber);
        // Equal padding on all four sides keeps the grid inside the inscribed square on round
        // screens.
        gridView.setPadding(globalPadding,globalPadding,globalPadding,globalPadding);
        mAppGridAdaptor = new AppGridAdaptor();
        gridView.setAdapter(mAppGridAdaptor);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(this);
    }

    @Override
    protected void onDestroy() {
        if(mAppOnceClicked){
            LOGD(TAG,"mAppOnceClicked, so save to file...");
            saveAppListToFile();
        }
        super.onDestroy();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //EMPTY
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only usage orders show the label; it hides once the first row scrolls away and returns
        // at the top.
        if(mListOrder != LIST_ORDER_NAME) {
            if(view.getFirstVisiblePosition() > 0){
                mGridTopLabel.setVisibility(GONE);
            }else{
                mGridTopLabel.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // These constants only tag the debug lines that trace the tapped item's count and time.
        final int COUNT0 = 1, COUNT1 = 2, COUNT2 = 3, COUNT3 = 4;
        mAppOnceClicked = true;
        // The grid position indexes mInstalledApps directly, matching the adapter's getItem.
        final AppInfo appInfo = mInstalledApps.get(position);
        LOGD(TAG,"count"+COUNT0+"=="+mInstalledApps.get(position).getAppNumber().count+", "+mInstalledApps.get(position).getAppNumber().time);
        // Count and time are bumped before launching; the list is not re-sorted now, so the new
        // order shows on the next load.
        mInstalledApps.get(position).increaseNumber();
        LOGD(TAG,"count"+COUNT1+"=="+mInstalledApps.get(position).getAppNumber().count+", "+mInstalledApps.get(position).getAppNumber().time);
        // The refresh entry has no activity to start; the list is rebuilt and the launcher stays
        // open.
        if(REFRESH_APPS.equals(appInfo.getPackageName())){
            AppNumber number = mInstalledApps.get(position).getAppNumber();
            LOGD(TAG,"count"+COUNT2+"=="+number.count+", "+number.time);
            refreshAppList();
            LOGD(TAG,"count"+COUNT3+"=="+appInfo.getAppNumber().count+", "+appInfo.getAppNumber().time);
            return;
        }
        try {
            // The intent names the exact component; if it is gone, a toast is shown and the
            // activity still finishes.
            startActivity(appInfo.getLaunchIntent());
        } catch (ActivityNotFoundException e) {
            Util.showToast(getApplicationContext(),getString(R.string.not_found_activity));
        }

        // finish runs one second after the launch attempt, through a Handler bound to the UI
        // thread's looper.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },1000);
            }
        });
    }

    /**
     * Starts the reload animation, then does the whole rebuild inside a UI-thread runnable posted
     * from a short-lived thread, so the query and icon writes also run on the UI thread.
     */
    private void refreshAppList() {
        //start reloading
        mReloadingImageView.setVisibility(VISIBLE);
        mReloading.start();

        // The list is rebuilt on the UI thread, where the adapter and onDestroy read it, and the
        // adapter is notified at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Numbers are backed up by class name before getAppListFromSystem clears
                        // the list; the same AppNumber objects move to the new entries, so counts,
                        // including the refresh tap, survive.
                        mBackupedAppsNumbers.clear();
                        for(AppInfo appInfo:mInstalledApps){
                            mBackupedAppsNumbers.put(appInfo.className,appInfo.appNumber);
                            LOGD(TAG,"backup: "+appInfo.className + ", "+appInfo.appNumber.count);
                        }

                        getAppListFromSystem();

                        // Called after the list has been replaced and sorted, so the grid redraws
                        // the new order.
                        mAppGridAdaptor.notifyDataSetChanged();
                        //stop reloading
                        mReloading.stop();
                        mReloadingImageView.setVisibility(GONE);
                    }
                });
            }
        }).start();
    }

    /**
     * The system query runs only when reading the file threw, for example when the file does not
     * exist yet.
     */
    private void getAppList() {

        boolean result = getAppListFromFile();
        if(!result){
            getAppListFromSystem();
        }
    }

    /**
     * Each line holds package, class, count, time and label; "p c 5 1200 My App" gives count 5,
     * time 1200 and label "My App". Lines with fewer than five fields are skipped, and a missing
     * file or bad number returns false.
     */
    private boolean getAppListFromFile() {
        LOGD(TAG,"getAppListFromPref");
        BufferedReader reader;

        boolean returnValue = false;
        mInstalledApps.clear();
        try {
            reader = new BufferedReader(new FileReader(Constant.APPS_LIST_TXT));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] strings = line.split(SPACE,5);
                if(strings.length == 5){
                    // A null icon makes AppInfo load the saved PNG for this class, or the refresh
                    // drawable for the refresh entry.
                    AppInfo appInfo = new AppInfo(strings[0],strings[1],strings[4],null);
                    AppNumber number = new AppNumber(strings[3],strings[2]);
                    appInfo.setAppNumber(number);
                    mInstalledApps.add(appInfo);

                }
            }
            reader.close();
            sortAppList();
            returnValue = true;
        } catch (Exception e) {
            e.printStackTrace();
            LOGD(TAG,"getAppListFromPref: error"+e.toString());
        }

        return returnValue;
    }

    /**
     * Sorts mInstalledApps in place by the order chosen in onCreate; every load path calls it
     * last.
     */
    private void sortAppList() {
        switch (mListOrder) {
            case LIST_ORDER_NAME:
                LOGD(TAG,"LIST_ORDER_NAME");
                Collections.sort(mInstalledApps, new Comparator<AppInfo>() {

                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        // Settings goes first and refresh second; the rest follow by label with
                        // String.compareTo, which is case-sensitive.
                        int returnValue = -1;
                        String lhsPackageName = lhs.getPackageName();
                        String rhsPackageName = rhs.getPackageName();
                        //always put settings ahead
                        if(lhsPackageName.equals(SETTINGS_APP)){
                            return returnValue;
                        }else if(rhsPackageName.equals(SETTINGS_APP)){
                            return returnValue*-1;
                        }

                        //always put refresh after settings
                        if(lhsPackageName.equals(REFRESH_APPS)) {
                            return returnValue;
                        }else if(rhsPackageName.equals(REFRESH_APPS)) {
                            return returnValue * -1;
                        }

                        returnValue = lhs.label.compareTo(rhs.label);

                        return returnValue;
                    }
                });
                break;
            case LIST_ORDER_MOST:
                LOGD(TAG,"LIST_ORDER_MOST");
                Collections.sort(mInstalledApps, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        // Highest launch count first.
                        return (int)(rhs.getCount()-lhs.getCount());
                    }
                });
                break;
            case LIST_ORDER_RECENTLY:
                LOGD(TAG,"LIST_ORDER_RECENTLY");
                Collections.sort(mInstalledApps, new Comparator<AppInfo>() {
                    @Override
                    public int compare(AppInfo lhs, AppInfo rhs) {
                        // Most recent launch time first.
                        return Long.compare(rhs.getTime(), lhs.getTime());
                    }
                });
                break;
        }
    }


    /**
     * Lists ACTION_MAIN/CATEGORY_LAUNCHER activities, restores each app's backed-up number or
     * gives it a new one, saves missing icons, appends the refresh entry and writes the file
     * before sorting, so the file keeps the query order.
     */
    private void getAppListFromSystem() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> pkgAppsList = mPackageManager.queryIntentActivities(mainIntent, 0);
        mInstalledApps.clear();
        for (ResolveInfo resolveInfo : pkgAppsList) {
            String packageName = resolveInfo.activityInfo.packageName;
            String className = resolveInfo.activityInfo.name;
            AppInfo appInfo = new AppInfo(packageName, className, resolveInfo.loadLabel(mPackageManager).toString(), resolveInfo.loadIcon(mPackageManager));
            // A class name with no backup gets time now and count 0, so newly seen apps rank at
            // the top in the recent order.
            appInfo.setAppNumber(mBackupedAppsNumbers.get(className));
            appInfo.saveIconToFile();
            mInstalledApps.add(appInfo);
        }

        //add refresh app
        Drawable drawableRefresh;
        // The theme-aware getDrawable exists from API 21; older devices use the single-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawableRefresh = getApplicationContext().getResources().getDrawable(R.drawable.refresh,getTheme());
        } else {
            drawableRefresh = getApplicationContext().getResources().getDrawable(R.drawable.refresh);
        }
        AppInfo appInfo = new AppInfo(REFRESH_APPS,REFRESH_APPS,getString(R.string.refreshing),drawableRefresh);
        // The refresh entry keeps its own usage number across rebuilds, like any app.
        appInfo.setAppNumber(mBackupedAppsNumbers.get(REFRESH_APPS));
        mInstalledApps.add(appInfo);

        saveAppListToFile();

        sortAppList();

    }

    /**
     * Overwrites the file with one getLine per entry in the list's current order; on IOException
     * the failure is only logged.
     */
    private void saveAppListToFile() {
        try {
            File file = new File(Constant.APPS_LIST_TXT);
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            for (AppInfo appInfo:mInstalledApps) {
                bw.write(appInfo.getLine());
                bw.newLine();
            }
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
            LOGD(TAG,"getAppListFromSystem> "+e.toString());
        }
    }


    /**
     * Reads mInstalledApps live, so it must be notified whenever that list is replaced.
     */
    public class AppGridAdaptor extends BaseAdapter
    {
        final LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount()
        {
            return mInstalledApps.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mInstalledApps.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View v = convertView;
            // Recycled rows are reused and only their padding, sizes, icon and text are reset.
            if( v == null)
            {
                v = inflater.inflate(R.layout.appitem, parent, false);
            }
            TextView textView = (TextView) v.findViewById(R.id.textView1);
            ImageView imageView = (ImageView) v.findViewById(R.id.imageView1);
            imageView.setPadding(mImagePadding,mImagePadding,mImagePadding,mImagePadding);

            LOGD(TAG,"AAA: getView="+position);
            // Two columns: label shown 36 px tall and icon square of mItemWidth - 36, e.g. 160 -
            // 36 = 124 px on a square 320 px screen.
            if(mColumnNumber == 2){
                textView.setVisibility(VISIBLE);
                textView.setHeight(TEXTVIEW_HEIGHT);
                imageView.getLayoutParams().width = mItemWidth - TEXTVIEW_HEIGHT;
                imageView.getLayoutParams().height = mItemWidth - TEXTVIEW_HEIGHT;
            }else if(mColumnNumber == 4){
                imageView.getLayoutParams().width = mItemWidth;
                imageView.getLayoutParams().height = mItemWidth;
            }

            final AppInfo appInfo = (AppInfo)getItem(position);
            if(appInfo!=null) {
                imageView.setImageDrawable(appInfo.getIcon());
                textView.setText(appInfo.getLabel());
            }
            return v;
        }
    }

    /**
     * Holds one grid entry: the component to launch, its label, its icon and its usage number.
     */
    public class AppInfo {
        private final String packageName;
        private final String className;
        private final String label;
        private Drawable icon = null;
        private AppNumber appNumber;

        public AppInfo(String packageName, String className, String label, Drawable icon){
            this.packageName = packageName;
            this.className = className;
            this.label = label;
            // A missing icon comes from the refresh drawable or the saved PNG; it stays null if no
            // file can be read.
            if(icon==null) {
                if (REFRESH_APPS.equals(packageName)) {
                    this.icon = getDrawable(R.drawable.refresh);
                } else {
                    setIconFromFile();
                }
            }else{
                this.icon = icon;
            }
            // A placeholder until setAppNumber runs; every load path calls it right after
            // construction.
            appNumber = new AppNumber(0,0);
        }

        public AppNumber getAppNumber() {
            return appNumber;
        }
        public void setAppNumber(AppNumber appNumber) {
            // A null number means no saved usage, so the entry starts with count 0 and the current
            // time.
            if(appNumber!=null){
                this.appNumber = appNumber;
            }else{
                this.appNumber = new AppNumber(new Date().getTime(),0);
            }
        }
        public long getTime(){
            return appNumber.time;
        }
        public long getCount(){
            return appNumber.count;
        }

        public Intent getLaunchIntent(){
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK with RESET_TASK_IF_NEEDED starts the app in its own task.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.setComponent(new ComponentName(packageName, className));
            return launchIntent;
        }

        public String getLabel() {
            return label;
        }

        public Drawable getIcon() {
            return icon;
        }

        private void setIconFromFile() {
            if(icon==null){
                // Icon files are named by the lowercased class name under APP_ICON_PATH, matching
                // saveIconToFile.
                File file = new File(Constant.APP_ICON_PATH,className.toLowerCase());
                Bitmap b = Util.readBitmapByFilename(file);
                if(b!=null){
                    icon = new BitmapDrawable(getResources(),b);
                }
            }
        }

        public String getPackageName() {
            return packageName;
        }

        public void saveIconToFile() {
            // Writes only when no file exists, so a stored icon is never replaced. A non-bitmap
            // icon throws ClassCastException, which is caught and printed, and an empty file name
            // from the writer counts as failure.
            if(icon!=null&& !className.isEmpty()) {
                File file = new File(Constant.APP_ICON_PATH,className.toLowerCase());
                if(!file.exists()){
                    try{
                        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                        String fileName = Util.writeBitmapToPNGfile(bitmap,file);
                        if(TextUtils.isEmpty(fileName)){
                            throw new Exception();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }

        public String getLine(){
            // Field order must match the parser: count third, time fourth, label last so it may
            // hold spaces.
            return packageName+SPACE+className+SPACE+ appNumber.count+SPACE+appNumber.time+SPACE+label;
        }

        public void increaseNumber() {
            appNumber.update();
        }

    }

    /**
     * time is milliseconds from Date.getTime; count is the number of taps. The String
     * constructor's NumberFormatException reaches getAppListFromFile's catch.
     */
    public class AppNumber{
        long time;
        long count;
        public AppNumber(long time, long count) {
            this.time = time;
            this.count = count;
        }
        public AppNumber(String time,String count) {
            this.time = Long.parseLong(time);
            this.count = Long.parseLong(count);
        }

        /**
         * One tap adds one to the count and stamps the current time, which drives both usage
         * orders.
         */
        public void update(){
            count = count + 1;
            time = new Date().getTime();
        }
    }
}
