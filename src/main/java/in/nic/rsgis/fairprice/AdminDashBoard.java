/*
 * Runs the admin screen that loads submitted routes into a RecyclerView and hosts a slide-out
 * navigation drawer. onCreate binds the views, sets up the toolbar and the drawer toggle, prepares
 * the list, then starts the first load. The refresh button repeats that load. getSubmittedRoutes
 * hands the loading indicator and status views to GetSubmittedRoutesAsync, along with the user id
 * and token stored in the USER_CREDENTIALS preferences. Back and logout each open a dialog
 * anchored to the bottom of the screen: confirming exit finishes the activity, and confirming
 * logout calls SessionManager.logoutUser before finishing.
 */
package in.nic.rsgis.fairprice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import in.nic.rsgis.fairprice.action.AdminNavigationDrawerAdapter;
import in.nic.rsgis.fairprice.async.GetSubmittedRoutesAsync;
import in.nic.rsgis.fairprice.connection.ConnectionDetector;
import in.nic.rsgis.fairprice.session.SessionManager;

public class AdminDashBoard extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mDrawerLinearLayout, logout;
    private ListView mDrawerList;
    private FloatingActionButton refreshFAB;
    RelativeLayout content_frag;
    /**
     * X offset reached by the last TranslateAnimation, so that the next frame's animation starts
     * where the previous one ended. Only the pre-Honeycomb path in onDrawerSlide reads or writes
     * it.
     */
    private float lastTranslate = 0.0f;
    /**
     * Static, so it holds the view of whichever instance last ran initViews, and code outside this
     * activity can reach it without an instance reference.
     */
    public static RecyclerView adminDashboardRV;
    private AVLoadingIndicatorView loadingIndicatorView;
    private ImageView statusImg;
    private TextView statusTxt;
    private SharedPreferences userPrefs;
    private ConnectionDetector detector;
    Toolbar toolbar;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_dash_board);
        // Must run first, because setupToolbar and every later step read fields that stay null
        // until initViews assigns them; changing the order would throw a NullPointerException.
        initViews();
        setupToolbar();
        detector = new ConnectionDetector(this);
        loadingIndicatorView.show();
        // Has to be assigned before getSubmittedRoutes runs below, since that call reads USER_ID
        // and TOKEN from these preferences.
        userPrefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerList.setAdapter(new AdminNavigationDrawerAdapter(this));
        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // Beyond the drawer icon, the anonymous subclass overrides onDrawerSlide so the main
        // content moves along with the drawer instead of being covered by it.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {

            /**
             * Called while the drawer slides; moves the content along with it.
             */
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // slideOffset goes from 0 (closed) to 1 (open), so a 300 px wide drawer that is
                // half open shifts the content 150 px to the right.
                float moveFactor = (mDrawerLinearLayout.getWidth() * slideOffset);
                // API 11 and later can set the translation directly; older versions fall back to a
                // zero-length animation, and setFillAfter keeps the content at the animation's end
                // position.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    content_frag.setTranslationX(moveFactor);
                } else {
                    TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0.0f, 0.0f);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    content_frag.startAnimation(anim);
                    // Saved so the next slide event animates from the current position rather than
                    // from 0, which would make the content jump.
                    lastTranslate = moveFactor;
                }
            }

            /**
             * Called when a drawer has settled in a completely closed state.
             */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };
        // Gives the RecyclerView its layout manager and animator before the first load starts.
        setupRecycleView();
        getSubmittedRoutes();
        refreshFAB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubmittedRoutes();
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(mDrawerLinearLayout);
                logoutAlert();

            }
        });
        // Until the toggle is registered as the drawer listener, onDrawerSlide is never called and
        // the content does not follow the drawer.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Marks the first drawer entry as checked and closes the drawer, so the screen opens with
        // the drawer shut.
        selectItem(0);
    }

    /**
     * Hides any previous status, then shows the loader. When online, it starts a new
     * GetSubmittedRoutesAsync with the URL made from two string resources plus the stored user id
     * and token, each of which is null if it was never saved. When offline, it hides the loader
     * and shows the connection-error text and image instead. Each tap on refresh starts a new
     * task.
     */
    private void getSubmittedRoutes() {
        statusImg.setVisibility(View.GONE);
        statusTxt.setVisibility(View.GONE);
        loadingIndicatorView.show();
        if (detector.isConnectingToInternet()) {
            new GetSubmittedRoutesAsync(this, loadingIndicatorView, statusImg, statusTxt).
                    execute(getString(R.string.API_BASE_URL) + getString(R.string.API_SAVE_ROUTE_PATH_TEST),
                            userPrefs.getString("USER_ID", null), userPrefs.getString("TOKEN", null));
        } else {
            loadingIndicatorView.hide();
            statusTxt.setText(getString(R.string.con_error));
            statusImg.setVisibility(View.VISIBLE);
            statusTxt.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity ends only when Yes is tapped, and the
        // other controls just close the dialog.
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_exit);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting gravity on the window attributes pins the dialog to the bottom of the screen,
        // and the next line stretches it to full width.
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView down = (ImageView) dialog.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button noButton = (Button) dialog.findViewById(R.id.no_btn);
        Button yesButton = (Button) dialog.findViewById(R.id.yes_btn);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses the dialog first so its window is not left attached to the finishing
                // activity.
                finish();
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Setup RecyclerView.
     */
    public void setupRecycleView() {
        adminDashboardRV.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adminDashboardRV.setItemAnimator(new DefaultItemAnimator());
    }

    private void initViews() {
        adminDashboardRV = (RecyclerView) findViewById(R.id.recycler_view);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerLinearLayout = (LinearLayout) findViewById(R.id.drawer);
        logout = (LinearLayout) findViewById(R.id.logout);
        content_frag = (RelativeLayout) findViewById(R.id.content_frag);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        loadingIndicatorView = (AVLoadingIndicatorView) findViewById(R.id.av_loader);
        statusImg = (ImageView) findViewById(R.id.status_img);
        statusTxt = (TextView) findViewById(R.id.status_txt);
        refreshFAB = (FloatingActionButton) findViewById(R.id.refresh_fab);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Route Validation");
        toolbar.setNavigationIcon(R.drawable.ic_nav);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the tapped position to selectItem, which also updates the checked row and closes the
     * drawer.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            selectItem(position);

        }
    }

    /**
     * Entry 0 checks the first row, entry 1 does nothing, and entries 2 and 3 both open
     * SplashActivity. Every entry then closes the drawer.
     */
    private void selectItem(int position) {
        boolean isItemSelected = true;
        switch (position) {
            case 0:
                mDrawerList.setItemChecked(position, true);
                mDrawerList.setSelection(position);
                break;

            case 1:
                break;

            case 2:
                startActivity(new Intent(this, SplashActivity.class));
                break;

            case 3:
                startActivity(new Intent(this, SplashActivity.class));
                break;
            default:
                break;
        }
        // update selected item, then close the drawer
        if (isItemSelected) {
            mDrawerList.setItemChecked(position, true);
            mDrawerLayout.closeDrawer(mDrawerLinearLayout);
            mDrawerList.setSelection(position);
        }

    }

    /**
     * Builds a bottom-anchored logout confirmation laid out like the exit dialog. The down arrow
     * and cancel only dismiss it.
     */
    private void logoutAlert() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView down = (ImageView) dialog.findViewById(R.id.down);
        down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final Button ok = (Button) dialog.findViewById(R.id.ok_btn);
        final Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // logoutUser runs before finish(), so the session call happens while this activity
                // is still valid as a Context.
                SessionManager session = new SessionManager(AdminDashBoard.this);
                session.logoutUser();
                finish();
                // Still runs after finish(), because finish() only schedules teardown; dismissing
                // here releases the dialog window.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
