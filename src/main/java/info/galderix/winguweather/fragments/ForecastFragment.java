/*
 * Shows one day's forecast as a half-width tile on the main screen and opens the detailed forecast
 * when the tile is tapped. A tile is built with newInstance, which packs the forecast and its
 * position into the arguments. onCreate unpacks them, onCreateView inflates the layout, and
 * onActivityCreated places the tile in the left or right column, sizes it and fills in the label,
 * temperature and icon. onAttach requires the host activity to implement
 * OnFragmentInteractionListener, and onDetach drops that reference. onClick uses the context
 * stored in onActivityCreated, which works because the click listener is only registered in that
 * same method.
 */
package info.galderix.winguweather.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import info.galderix.winguweather.DayForecastSimple;
import info.galderix.winguweather.R;
import info.galderix.winguweather.activities.ForecastActivity;
import info.galderix.winguweather.providers.DataProvider;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ForecastFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ForecastFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ForecastFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onActivityCreated and read by onClick; it is null until the view has been set up.
     */
    private Context mContext = null;

    private static final String ARG_PARAM_FORECAST = "forecast";
    private static final String ARG_PARAM_INDEX = "index";

    private OnFragmentInteractionListener mListener;

    private DayForecastSimple forecastSimple = null;
    private int fragmentIndex = 0;

    public ForecastFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory instead of the constructor so the data is kept in the arguments bundle.
     * Positions 0 and 1 choose the "today" and "tomorrow" labels, and whether the position is even
     * or odd chooses the column.
     */
    public static ForecastFragment newInstance(DayForecastSimple forecastData, int position) {
        ForecastFragment fragment = new ForecastFragment();
        Bundle args = new Bundle();

        args.putSerializable(ARG_PARAM_FORECAST, forecastData);
        args.putInt(ARG_PARAM_INDEX, position);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment was created through newInstance. Otherwise
        // forecastSimple stays null and fragmentIndex stays 0, and onActivityCreated and onClick
        // read forecastSimple as it is.
        if (getArguments() != null) {
            forecastSimple = (DayForecastSimple) getArguments().getSerializable(ARG_PARAM_FORECAST);
            fragmentIndex = getArguments().getInt(ARG_PARAM_INDEX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forecast, container, false);
    }

    /**
     * Forwards to the host activity while attached; between onDetach and the next onAttach the
     * call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View parentView = getView();
        mContext = getActivity();
        DataProvider setting = new DataProvider(mContext);

        if (parentView != null) {
            RelativeLayout layout = (RelativeLayout) parentView.findViewById(R.id.layout);
            TextView top_text = (TextView) parentView.findViewById(R.id.top_text);
            TextView dayTemperature = (TextView) parentView.findViewById(R.id.dayTemperature);
            ImageView icon = (ImageView) parentView.findViewById(R.id.weatherIcon);

            // Margin in raw pixels. Casting to int and then dividing by 2 gives 16 for the outer
            // side and 8 for the inner side of each tile.
            float layout_margin = 16;

            RelativeLayout.MarginLayoutParams mlp =
                    (RelativeLayout.MarginLayoutParams) layout.getLayoutParams();

            // Even tiles sit in the left column, odd ones in the right column
            if(fragmentIndex % 2 == 0) {
                mlp.leftMargin = (int) layout_margin;
                mlp.topMargin = (int) layout_margin;
                mlp.rightMargin = (int) layout_margin / 2;
                mlp.bottomMargin = 0;
            } else {
                mlp.leftMargin = (int) layout_margin / 2;
                mlp.topMargin = (int) layout_margin;
                mlp.rightMargin = (int) layout_margin;
                mlp.bottomMargin = 0;
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Each tile takes half the screen width minus its horizontal margins, 16 + 8 = 24 = 16
            // * 1.5. With 1080 pixels that is 540 - 24 = 516, so two tiles and their margins fill
            // the row exactly.
            mlp.width = (displayMetrics.widthPixels / 2) - Math.round(layout_margin * 1.5f);

            // Needed so the changed margins and width take effect on the next layout pass.
            layout.requestLayout();
            layout.setOnClickListener(this);

            // The first two labels come from string resources; from index 2 on, the date from the
            // forecast is shown.
            if(fragmentIndex == 0) {
                top_text.setText(R.string.today);
            } else if(fragmentIndex == 1) {
                top_text.setText(R.string.tomorrow);
            } else {
                top_text.setText(forecastSimple.getDate());
            }

            // The unit comes from DataProvider, which always returns the metric temperature unit.
            dayTemperature.setText(
                    forecastSimple.getTempDay() + setting.getTemperatureUnit()
            );

            icon.setImageResource(forecastSimple.getInvertedWeatherIconResource(mContext));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails early with a clearer message when the host activity does not implement the
            // listener interface.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {

        }

        // Passes the forecast on under the same "forecast" key that the fragment arguments use.
        Intent intent = new Intent(mContext, ForecastActivity.class);
        Bundle b = new Bundle();
        b.putSerializable(ARG_PARAM_FORECAST, forecastSimple);
        intent.putExtras(b);

        mContext.startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
