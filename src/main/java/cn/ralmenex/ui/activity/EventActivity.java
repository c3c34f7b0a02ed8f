/*
 * Hosts an EventFragment, giving it the launching intent's extras as its arguments. It answers the
 * fragment's EventActivityCallback requests either to open the shopping cart in MainActivity or to
 * close.
 */
package cn.ralmenex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.ralmenex.R;
import cn.ralmenex.constant.IntentConstant;
import cn.ralmenex.entity.model.Event;
import cn.ralmenex.listener.EventActivityCallback;
import cn.ralmenex.ui.fragment.EventFragment;

public class EventActivity extends FragmentActivity implements EventActivityCallback {
    
    private Bundle mBundle;
    private Event mEvent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        
        initVariable();
        initView();
    }
    
    /*
     * initialize variable
     */
    private void initVariable() {
        // Get extra data from intent
        mBundle = getIntent().getExtras();
        // mEvent is set only when the extras carry an "event_obj" parcelable; otherwise it stays
        // null.
        if (mBundle != null && mBundle.containsKey("event_obj")) {
            mEvent = mBundle.getParcelable("event_obj");
        }
    }
    
    /*
     * initialize view of event activity
     */
    private void initView() {
        EventFragment eventFragment = new EventFragment();
        // The whole Bundle goes to the fragment, and it is null when the intent had no extras.
        eventFragment.setArguments(mBundle);
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace keeps at most one fragment in the container, removing any already placed there.
        fragmentTransaction.replace(R.id.event_fragment_container, eventFragment);
        fragmentTransaction.commit();
    }
    
    @Override
    public void intentToShopcart() {
        gotoShopcart();
    }
    
    /*
     * go to shopping cart
     */
    private void gotoShopcart() {
        Intent intentShopcart = new Intent(this, MainActivity.class);
        // Sets the shared IntentConstant flag before starting MainActivity. With
        // FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is brought to the front and the
        // activities above it, this one included, are finished.
        IntentConstant.PRODUCT_DETAIL_TO_SHOPCART = true;
        intentShopcart.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intentShopcart);
    }
    
    @Override
    public void closeWin() {
        this.finish();
    }
}
