/*
 * Shows a string as a QR code with an explanation chosen by code type. newInstance stores the
 * string and type as arguments, and onCreate reads them back. onCreateView binds the views and
 * starts AsyncGenerateQRCode, and qrCodeGenerated later fills the image and text. The close view
 * asks the host listener, held from onAttach to onDetach, to remove the code.
 */
package com.pelrodor.pelrodor.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pelrodor.pelrodor.R;
import com.pelrodor.pelrodor.listeners.QRCodeInteractionListener;
import com.pelrodor.pelrodor.tasks.AsyncGenerateQRCode;
import com.pelrodor.pelrodor.util.LanguageHandler;
import com.pelrodor.pelrodor.util.Util;

public class QRCodeFragment extends Fragment implements AsyncGenerateQRCode.QRCodeGeneratorListener {

    /**
     * Values of codeType that choose the explanation text in qrCodeGenerated. Any other value
     * leaves the explanation text unchanged.
     */
    public static final int CODE_IS_SITE = 1;
    public static final int CODE_IS_DIVE = 2;
    public static final int CODE_IS_BUDDY = 3;

    /**
     * Argument keys written by newInstance and read in onCreate.
     */
    private static final String ENCODE_STRING = "encodeString";
    private static final String CODE_TYPE = "codeType";

    public static final String TAG = "QRCodeFragment";

    private String encodeString;
    private int codeType;
    private LanguageHandler mLanguageHandler;
    @Bind(R.id.image_qr) ImageView imageQR;
    @Bind(R.id.show_qr_explain) TextView explanation;

    private QRCodeInteractionListener mListener;

    public QRCodeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param encodeString the text to encode as QR code.
     * @param codeType the kind of content the code represents.
     * @return A new instance of fragment QRCodeFragment.
     */
    public static QRCodeFragment newInstance(String encodeString, int codeType) {
        // Values travel in the arguments bundle because the system re-creates fragments through
        // the empty constructor and restores their arguments.
        QRCodeFragment fragment = new QRCodeFragment();
        Bundle args = new Bundle();
        args.putString(ENCODE_STRING, encodeString);
        args.putInt(CODE_TYPE, codeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, encodeString stays null and codeType stays 0, which matches no
        // explanation case.
        if (getArguments() != null) {
            encodeString = getArguments().getString(ENCODE_STRING);
            codeType = getArguments().getInt(CODE_TYPE);
        }
    }

    @OnClick(R.id.close)
    public void onCloseClicked() {
        // mListener is null after onDetach, so a click after detaching does nothing.
        if(mListener != null) {
            mListener.removeQRCode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_qrcode, container, false);
        // Fills imageQR and explanation, which qrCodeGenerated writes to later.
        ButterKnife.bind(this, view);
        mLanguageHandler = LanguageHandler.getInstance(getActivity());

        /* Define Padding */
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The code's size is the screen width less 40 dp in pixels. For example, on a 1080 px
        // screen where 40 dp converts to 120 px, the target size is 960 px.
        width -= Util.dpToPx(getActivity(), 40);

        // The generator gets this fragment as its listener and hands the bitmap back through
        // qrCodeGenerated.
        new AsyncGenerateQRCode(this, width).execute(encodeString);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
        if (context instanceof QRCodeInteractionListener) {
            mListener = (QRCodeInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement QRCodeInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void qrCodeGenerated(Bitmap bm) {
        Log.d(TAG, "qrCodeGenerated " + bm + " " + codeType);
        imageQR.setImageBitmap(bm);

        // The explanation is set only after the bitmap arrives, so it appears together with the
        // code.
        switch (codeType) {
            case CODE_IS_SITE: explanation.setText(mLanguageHandler.getStringForKey("qr_show_site")); break;
            case CODE_IS_DIVE: explanation.setText(mLanguageHandler.getStringForKey("qr_show_dive")); break;
            case CODE_IS_BUDDY: explanation.setText(mLanguageHandler.getStringForKey("qr_show_buddy")); break;
        }
    }
}
