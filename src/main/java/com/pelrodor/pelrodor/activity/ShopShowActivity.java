/*
 * Shows one shop passed in the launching intent as a parcelable under the "shop" key, filling in
 * its name, logo, address lines, type-flag icons and contact buttons. onCreate binds the widgets
 * in initViews before populateViews writes to them, and each runs once per creation. A contact
 * button is made visible only when its shop field is non-null. Its click handler builds an
 * implicit intent from that same field and shows a localized toast when no app can handle it. The
 * action bar's Up button simply finishes the activity.
 */
package com.pelrodor.pelrodor.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.adapter.ShopFlagAdapter;
import com.pelrodor.pelrodor.model.Shop;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.view.ExpandableGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShopShowActivity extends Activity {

    /**
     * Supplies localized strings by key for the more-button label and the error toasts.
     */
    private LanguageHandler
            mLanguageHandler;

    /**
     * Shop read from the intent in onCreate; when it is null, populateViews leaves every view as
     * inflated.
     */
    private Shop
            mShop;

    private TextView
            mNameTextView,
            mShopAddressMainTextView,
            mShopAddressSub1TextView,
            mShopAddressSub2TextView,
            mShopAddressSub3TextView;

    private Button
            mEmailButton,
            mPhoneButton,
            mWebsiteButton,
            mMoreButton;

    private ImageView
            mLogoImageView;

    private ExpandableGridView
            mFlagsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_show);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        mLanguageHandler = LanguageHandler.getInstance(this);

        // getExtras() is dereferenced directly, so the launching intent must carry extras; a
        // missing "shop" key makes getParcelable return null rather than throw.
        mShop = getIntent().getExtras().getParcelable("shop");

        initViews();
        populateViews();

    }


    /**
     * Looks up each widget once from the inflated layout so that populateViews and the click
     * handlers can use the fields; it must run after setContentView.
     */
    private void initViews(){

        mNameTextView = (TextView) findViewById(R.id.tv_shop_show_name);

        mLogoImageView = (ImageView) findViewById(R.id.iv_shop_show_logo);

        mShopAddressMainTextView = (TextView) findViewById(R.id.tv_shop_show_main);
        mShopAddressSub1TextView = (TextView) findViewById(R.id.tv_shop_show_sub1);
        mShopAddressSub2TextView = (TextView) findViewById(R.id.tv_shop_show_sub2);
        mShopAddressSub3TextView = (TextView) findViewById(R.id.tv_shop_show_sub3);

        mFlagsView = (ExpandableGridView) findViewById(R.id.flags);

        mEmailButton = (Button) findViewById(R.id.btn_shop_show_mail);
        mWebsiteButton = (Button) findViewById(R.id.btn_shop_show_web);
        mPhoneButton = (Button) findViewById(R.id.btn_shop_show_tel);
        mMoreButton = (Button) findViewById(R.id.btn_shop_show_more);



    }

    /**
     * Each optional text field is checked for null and empty; address views are hidden with GONE
     * so they take no space, while contact buttons are only ever switched to VISIBLE.
     */
    private void populateViews(){

        if(mShop != null){

            mNameTextView.setText(mShop.getName());

            // A missing or empty logo URL removes the image view from the layout; otherwise
            // Picasso loads it asynchronously, resized to 150x150 and center-cropped, without the
            // fade-in.
            if(mShop.getLogoURL() == null || mShop.getLogoURL().isEmpty()) {
                mLogoImageView.setVisibility(View.GONE);
            }else{
                Picasso.with(this).load(mShop.getLogoURL()).centerCrop().noFade().resize(150, 150).into(mLogoImageView);
            }

            if(mShop.getStreet() == null || mShop.getStreet().isEmpty()){
                mShopAddressMainTextView.setVisibility(View.GONE);
            }else{
                mShopAddressMainTextView.setText(mShop.getStreet());
            }

            // Zip and city share the first sub line, which is never hidden: zip is written first
            // and city is appended after a space, so "1010" and "Vienna" give "1010 Vienna". With
            // only a city, the space and city are appended to whatever text the view already
            // holds.
            if(mShop.getZip() != null && ! mShop.getZip().isEmpty()){
                mShopAddressSub1TextView.setText(mShop.getZip());
            }

            if(mShop.getCity() != null && ! mShop.getCity().isEmpty()) {
                mShopAddressSub1TextView.setText(mShopAddressSub1TextView.getText() + " " + mShop.getCity());
            }

            if(mShop.getState() == null || mShop.getState().isEmpty()){
                mShopAddressSub2TextView.setVisibility(View.GONE);
            }else{
                mShopAddressSub2TextView.setText(mShop.getState());
            }

            if(mShop.getCountry() == null || mShop.getCountry().isEmpty()){
                mShopAddressSub3TextView.setVisibility(View.GONE);
            }else {
                mShopAddressSub3TextView.setText(mShop.getCountry());
            }

            mFlagsView.setIsExpanded(true);

            ArrayList<Drawable> flagImages = new ArrayList<Drawable>();
            for (String flag: mShop.getTypeFlags()) {
                // Each flag string is looked up as a drawable resource name; getIdentifier returns
                // 0 when no such drawable exists, so unknown flags are dropped and the grid shows
                // the rest in the shop's order.
                int resourceId = getResources().getIdentifier(flag,
                        "drawable", getPackageName());
                if (resourceId > 0) {
                    Drawable flagImage = ContextCompat.getDrawable(ShopShowActivity.this,resourceId);
                    flagImages.add(flagImage);
                }
            }
            ShopFlagAdapter flagAdapter = new ShopFlagAdapter(ShopShowActivity.this,flagImages);
            mFlagsView.setAdapter(flagAdapter);

            if(mShop.getEmail() != null){
                mEmailButton.setText(mShop.getEmail());
                mEmailButton.setVisibility(View.VISIBLE);
            }

            if(mShop.getWeb() != null){
                String webUrl = mShop.getWeb()
                        .replace("http://", "")
                        .replace("https://","");
                mWebsiteButton.setText(webUrl);
                mWebsiteButton.setVisibility(View.VISIBLE);
            }

            if(mShop.getTel() != null){
                mPhoneButton.setText(mShop.getTel());
                mPhoneButton.setVisibility(View.VISIBLE);
            }

            // Only the label comes from the language handler; the URL itself is read when the
            // button is clicked.
            if(mShop.getMoreURL() != null){
                mMoreButton.setText(mLanguageHandler.getStringForKey("shop_more"));
                mMoreButton.setVisibility(View.VISIBLE);
            }


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.shop_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;

        int id = item.getItemId();
        switch (id){
            // Up finishes the activity, returning to whatever launched it rather than to a
            // declared parent.
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
    }

    /**
     * Hands the shop's address, as the single EXTRA_EMAIL recipient, to any app accepting
     * ACTION_SEND with text/plain; no subject or body is set.
     */
    public void onClickEmailButton(View v){
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{mShop.getEmail()});
            startActivity(emailIntent);

        }catch (ActivityNotFoundException e){
            Toast.makeText(this, mLanguageHandler.getStringForKey("error_no_application"), Toast.LENGTH_LONG).show();
        }
    }

    public void onClickWebsiteButton(View v){
        String webUrl = mShop.getWeb();

        if(!webUrl.startsWith("http://") && !webUrl.startsWith("https://"))
            webUrl = "http://" + webUrl;

        try {
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            startActivity(webIntent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, mLanguageHandler.getStringForKey("error_no_application"), Toast.LENGTH_LONG).show();
        }
    }

    public void onClickPhoneButton(View v){
        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does not
        // place the call, so no call permission is involved.
        String phoneUri = "tel:" + mShop.getTel();

        try{
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneUri));
            startActivity(phoneIntent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, mLanguageHandler.getStringForKey("error_no_application"), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Applies the same scheme normalization as the website button, here to the more-info URL.
     */
    public void onClickMoreButton(View view) {
        String moreUrl = mShop.getMoreURL();


        if(!moreUrl.startsWith("http://") && !moreUrl.startsWith("https://"))
            moreUrl = "http://" + moreUrl;

        try {
            Intent moreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(moreUrl));
            startActivity(moreIntent);
        }catch (ActivityNotFoundException e){
            Toast.makeText(this, mLanguageHandler.getStringForKey("error_no_application"), Toast.LENGTH_LONG).show();
        }
    }
}
