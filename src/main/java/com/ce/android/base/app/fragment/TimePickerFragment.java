/*
 * Shows a full-screen dialog listing selectable order times, grouped into one expandable section
 * per day, and reports the picked time to the target fragment. The caller configures it through
 * setters before showing it. onCreateDialog builds the window and posts
 * initializeTimePickerListView, which builds the sections one of two ways: from supplied per-date
 * time strings (setOrderAvailableTimes), or from weekly OrderHours, skipping off days and stepping
 * by a fixed interval. A child click stores the item, calls the listener and dismisses the dialog.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.TimePickerAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.floating_expandable_list_view.FloatingGroupExpandableListView;
import com.ce.android.base.app.util.floating_expandable_list_view.WrapperExpandableListAdapter;
import com.ce.sdk.domain.stores.OrderHours;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TimePickerFragment extends DialogFragment
{
    private static final String TAG = TimePickerFragment.class.getSimpleName();
    public static final String TIME_PICKER_FRG_TAG = "time_picker_fragment_tag";
    // Adapter
    private TimePickerAdaptor.TimePickerItem selectedTimePickerItem;
    private TimePickerAdaptor timePickerAdaptor = null;
    // Data Members
    private int availabilityInterval = 30;
    /**
     * Minutes added to the opening time on days other than today; today's slots begin at the first
     * available time instead.
     */
    private int processTime = 30;
    private OrdersBaseFragment.OrderType orderType = OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY;
    /**
     * Expected as yyyy-MM-dd'T'HH:mm:ss, the pattern getDate parses; null means today's slots
     * begin at opening time.
     */
    private String firstAvailableTime;
    private FloatingGroupExpandableListView timePickerFloatingGroupExpandableListView;
    /**
     * Sections shown in the list; when set before the dialog opens, generation and the
     * onTimePickerListItemCreated callback are skipped.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = null;
    /**
     * Dates as yyyy-MM-dd strings; must be non-null before sections are generated, since its size
     * bounds the day scan and isOffDay iterates it.
     */
    private List<String> offDays;
    private List<OrderHours> orderHours;
    /**
     * Maps a yyyy-MM-dd date key to the HH:mm:ss times offered on that date.
     */
    private Map<String, String[]> orderAvailableTimes;
    private ProgressDialog progressDialog = null;
    /**
     * Cleared by setOrderAvailableTimes so the supplied map is used instead of order hours.
     */
    private boolean shouldGenerateAvailableTimes = true;
    private boolean isShowTimeSlots = true;
    private boolean isAsapSupported = true;
    private TimePickerFragmentListener timePickerFragmentListener;

    public void setProcessTime(int processTime)
    {
        // Zero or negative values are ignored, keeping the previous value (30 by default).
        if (processTime > 0)
            this.processTime = processTime;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The window animation is set here because the dialog and its window exist only after
        // onCreateDialog has run.
        this.getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    public void setOffDays(List<String> offDays)
    {
        this.offDays = offDays;
    }

    public void setSelectedTimePickerItem(TimePickerAdaptor.TimePickerItem selectedTimePickerItem)
    {
        this.selectedTimePickerItem = selectedTimePickerItem;
    }

    public void setFirstAvailableTime(String firstAvailableTime)
    {
        this.firstAvailableTime = firstAvailableTime;
    }

    public void setAvailabilityInterval(int availabilityInterval)
    {
        if (availabilityInterval > 0)
            this.availabilityInterval = availabilityInterval;
    }

    public void setOrderHours(List<OrderHours> orderHours)
    {
        this.orderHours = orderHours;
    }

    public void setOrderType(OrdersBaseFragment.OrderType orderType)
    {
        this.orderType = orderType;
    }

    public void setIsShowTimeSlots(boolean isShowTimeSlots)
    {
        this.isShowTimeSlots = isShowTimeSlots;
    }

    public void setIsAsapSupported(boolean isAsapSupported)
    {
        this.isAsapSupported = isAsapSupported;
    }

    /**
     * Implemented by the target fragment; every call site checks for null, since a missing target
     * leaves the listener null.
     */
    public interface TimePickerFragmentListener
    {
        void onTimeSelected(TimePickerAdaptor.TimePickerItem itemSelected);

        void onBackPressed();

        /**
         * Receives the sections only when this dialog built them, not when they were supplied
         * through setTimePickerHeaderItems.
         */
        void onTimePickerListItemCreated(List<TimePickerAdaptor.TimePickerHeaderItem> listItems);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // A null target fragment casts to null without error, so only a non-null target of the
            // wrong type throws here.
            timePickerFragmentListener = (TimePickerFragmentListener) getTargetFragment();
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Calling Fragment must implement TimePickerFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_color)));
        // The card layout is chosen when the brand theme's enum name is CARD, compared
        // case-insensitively.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD"))
        {
            dialog.setContentView(R.layout.select_time_layout_card);
        }
        else
        {
            dialog.setContentView(R.layout.select_time_layout);
        }
        dialog.show();

        // Back button click listener
        ImageButton backImageButton = (ImageButton) dialog.findViewById(R.id.action_bar_back_image_button);
        backImageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back still dismisses the dialog when no listener is attached.
                if (timePickerFragmentListener != null)
                {
                    timePickerFragmentListener.onBackPressed();
                }
                dismiss();
            }
        });

        // Title of the action bar
        String fragmentTitle = getString(R.string.orders_time_fragment_delivery_title);
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY)
        {
            fragmentTitle = getString(R.string.orders_time_fragment_delivery_title);
        }
        else if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP)
        {
            fragmentTitle = getString(R.string.orders_time_fragment_pickup_title);
        }
        TextView selectTimeTitle = (TextView) dialog.findViewById(R.id.action_bar_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), selectTimeTitle, TextViewUtils.TextViewTypes.ACTION_BAR);
        selectTimeTitle.setText(fragmentTitle);

        timePickerFloatingGroupExpandableListView = (FloatingGroupExpandableListView) dialog.findViewById(R.id.select_time_dialog_available_time_list_view);
        // The progress dialog closes on its own timer after 1250 ms, whether or not the list has
        // been built; the list is built on a separate posted task 100 ms after the dialog is
        // returned.
        showProgressDialog();
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                stopProgressDialog();
            }

        }, 1250);

        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                initializeTimePickerListView();
            }
        }, 100);

        return dialog;
    }

    public void setTimePickerHeaderItems(List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems)
    {
        this.timePickerHeaderItems = timePickerHeaderItems;
    }

    public void setOrderAvailableTimes(Map<String, String[]> orderAvailableTimes)
    {
        this.orderAvailableTimes = orderAvailableTimes;
        shouldGenerateAvailableTimes = false;
    }

    /**
     * Builds the sections only when none were supplied, then binds them through TimePickerAdaptor
     * wrapped in WrapperExpandableListAdapter. Both timePickerFloatingGroupExpandableListView and
     * the listener must already be set, so this runs only after onCreateDialog.
     */
    private void initializeTimePickerListView()
    {
        if (timePickerHeaderItems == null)
        {
            if (shouldGenerateAvailableTimes)
            {
                timePickerHeaderItems = generateTimePickerSections();
            }
            else
            {
                timePickerHeaderItems = getTimePickerSections();
            }
            if (timePickerFragmentListener != null)
            {
                timePickerFragmentListener.onTimePickerListItemCreated(timePickerHeaderItems);
            }
        }

        // Create an adapter that binds the data array
        timePickerAdaptor = new TimePickerAdaptor(getActivity().getApplicationContext(), timePickerHeaderItems);
        // Passing the selection to the adapter lets it mark the chosen row.
        timePickerAdaptor.setSelectedTimePickerItem(selectedTimePickerItem);
        WrapperExpandableListAdapter wrapperExpandableListAdapter = new WrapperExpandableListAdapter(timePickerAdaptor);
        timePickerFloatingGroupExpandableListView.setAdapter(wrapperExpandableListAdapter);
        // Each group holding an item equal to the selection is expanded; the labelled continue
        // moves to the next group after the first match, so a group is expanded at most once.
        if (selectedTimePickerItem != null)
        {
            // Expand the groups that contain the selected item
            outerloop:
            for (int i = 0; i < wrapperExpandableListAdapter.getGroupCount(); i++)
            {
                TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem = (TimePickerAdaptor.TimePickerHeaderItem) wrapperExpandableListAdapter.getGroup(i);
                if (timePickerHeaderItem != null)
                {
                    for (TimePickerAdaptor.TimePickerItem timePickerItem : timePickerHeaderItem.timePickerItems)
                    {
                        if (selectedTimePickerItem.equals(timePickerItem))
                        {
                            timePickerFloatingGroupExpandableListView.expandGroup(i);
                            continue outerloop;
                        }
                    }
                }
            }
        }
        timePickerFloatingGroupExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id)
            {
                // The child is read from timePickerAdaptor, not the wrapper, using the positions
                // the list reports; an ASAP child carries a null itemDate.
                selectedTimePickerItem = (TimePickerAdaptor.TimePickerItem) timePickerAdaptor.getChild(
                        groupPosition, childPosition);
                if (timePickerFragmentListener != null)
                {
                    timePickerFragmentListener.onTimeSelected(selectedTimePickerItem);
                }
                dismiss();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Builds one section per map key in the map's own iteration order, so the order of days
     * depends on the Map implementation passed in.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> getTimePickerSections()
    {
        List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = new ArrayList<TimePickerAdaptor.TimePickerHeaderItem>();
        Set<String> orderAvailableDates = orderAvailableTimes.keySet();
        for (String orderAvailableDate : orderAvailableDates)
        {
            // getDay parses the key as yyyy-MM-dd at midnight; an unparseable key falls back to
            // today at midnight.
            Calendar currentDay = getDay(orderAvailableDate);
            TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem = new TimePickerAdaptor.TimePickerHeaderItem();
            if (isToday(currentDay))
            {
                timePickerHeaderItem.itemTitle = getResources().getString(R.string.time_picker_item_title_today_text);
            }
            else
            {
                timePickerHeaderItem.itemTitle = formatHeaderTitle(currentDay);
            }
            timePickerHeaderItem.timePickerItems = getTimePickerItems(currentDay, orderAvailableDate, orderAvailableTimes.get(orderAvailableDate));
            timePickerHeaderItems.add(timePickerHeaderItem);
        }
        return timePickerHeaderItems;
    }

    /**
     * Used with the supplied map; each time string is joined to its date key with a T, so a time
     * like 14:30:00 becomes date+T14:30:00 for getDate. Times without seconds fail that pattern
     * and fall back to the current moment.
     */
    private List<TimePickerAdaptor.TimePickerItem> getTimePickerItems(Calendar currentDay, String orderAvailableDateString, String[] availableTimes)
    {
        List<TimePickerAdaptor.TimePickerItem> timePickerItems = new ArrayList<TimePickerAdaptor.TimePickerItem>();
        // As soon as possible
        if (isToday(currentDay) && isAsapSupported)
        {
            TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
            timePickerItem.itemDate = null;
            timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
            timePickerItem.displayTitle = getResources()
                    .getString(R.string.time_picker_item_as_soon_as_possible_text);
            timePickerItems.add(timePickerItem);
        }

        // Time slots
        if (isShowTimeSlots)
        {
            for (String availableTime : availableTimes)
            {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                Calendar orderAvailableDateTime = getDate(orderAvailableDateString + "T" + availableTime);
                timePickerItem.itemDate = orderAvailableDateTime;
                timePickerItem.itemTitle = getItemTitle(orderAvailableDateTime);
                timePickerItem.displayTitle = getItemDisplayTitle(orderAvailableDateTime, getActivity());
                timePickerItems.add(timePickerItem);
            }
        }
        return timePickerItems;
    }

    /**
     * Scans day by day from today, or from the first available day when that is not today, and
     * adds a section for each day with order hours until 7 sections exist or the miss limit is
     * reached.
     */
    private List<TimePickerAdaptor.TimePickerHeaderItem> generateTimePickerSections()
    {
        List<TimePickerAdaptor.TimePickerHeaderItem> timePickerHeaderItems = new ArrayList<TimePickerAdaptor.TimePickerHeaderItem>();
        Calendar currentDay = Calendar.getInstance();
        Calendar firstAvailableDate;
        if (this.firstAvailableTime != null)
        {
            firstAvailableDate = getDate(this.firstAvailableTime);
        }
        else
        {
            firstAvailableDate = (Calendar) currentDay.clone();
        }

        // Starting at the first available day skips the days before it entirely.
        if (!isToday(firstAvailableDate))
        {
            // Start from the first available day
            currentDay = (Calendar) firstAvailableDate.clone();
        }
        // add sections. 7 days in a row hold every weekday and each off day hides one date, so
        // after 7 * (off days + 1) days in a row without hours no later day can match.
        for (int timePickerItemCount = 0, missedDays = 0; timePickerItemCount < 7 && missedDays < 7 * (offDays.size() + 1); )
        {
            OrderHours orderHoursForSelectedDate = getOrderHours(currentDay);
            if (orderHoursForSelectedDate != null)
            {
                TimePickerAdaptor.TimePickerHeaderItem timePickerHeaderItem = new TimePickerAdaptor.TimePickerHeaderItem();
                if (isToday(currentDay))
                {
                    timePickerHeaderItem.itemTitle = getResources().getString(
                            R.string.time_picker_item_title_today_text);
                }
                else
                {
                    timePickerHeaderItem.itemTitle = formatHeaderTitle(currentDay);
                }
                timePickerHeaderItem.timePickerItems = getTimePickerItems(currentDay, orderHoursForSelectedDate,
                        processTime, availabilityInterval, firstAvailableTime);
                timePickerHeaderItems.add(timePickerHeaderItem);
                timePickerItemCount++;
                // Resetting the miss count means the limit applies only to consecutive days
                // without hours.
                missedDays = 0;
            }
            else
            {
                missedDays++;
            }
            // DAY_OF_MONTH addition rolls over month and year ends.
            currentDay.add(Calendar.DAY_OF_MONTH, 1);
        }

        return timePickerHeaderItems;
    }

    /**
     * Compares the date only: both sides are cloned or built and set to midnight, and the caller's
     * Calendar is left unchanged. A null input gives false.
     */
    private static boolean isToday(Calendar dateSelected)
    {
        boolean isSameDay = false;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        if (dateSelected != null)
        {
            Calendar selectedDate = (Calendar) dateSelected.clone();
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);

            isSameDay = selectedDate.equals(today);
        }
        return isSameDay;
    }

    /**
     * Same as isToday, but against tomorrow at midnight; adding one DATE handles month and year
     * rollover.
     */
    private static boolean isTomorrow(Calendar dateSelected)
    {
        boolean isSameDay = false;
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DATE, 1);

        if (dateSelected != null)
        {
            Calendar selectedDate = (Calendar) dateSelected.clone();
            selectedDate.set(Calendar.HOUR_OF_DAY, 0);
            selectedDate.set(Calendar.MINUTE, 0);
            selectedDate.set(Calendar.SECOND, 0);
            selectedDate.set(Calendar.MILLISECOND, 0);

            isSameDay = selectedDate.equals(tomorrow);
        }
        return isSameDay;
    }

    /**
     * Produces e.g. the tomorrow string or a long weekday name such as Friday, followed by ",
     * 3/05", since M/dd leaves the month unpadded and pads the day.
     */
    private String formatHeaderTitle(Calendar currentDay)
    {
        String formattedCurrentDay;
        if (isTomorrow(currentDay))
        {
            formattedCurrentDay = getResources().getString(R.string.time_picker_item_title_tomorrow_text);
        }
        else
        {
            formattedCurrentDay = currentDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M/dd", Locale.getDefault());
        return formattedCurrentDay + ", " + simpleDateFormat.format(currentDay.getTime());
    }

    /**
     * Slots start at opening time plus processTime, or at the first available time today, and step
     * by availabilityInterval while strictly before closing time. With hours 11:00:00 to 13:00:00
     * on a later day, processTime 30 and interval 30, the slots are 11:30, 12:00 and 12:30; 13:00
     * is excluded. The parameters shadow the fields of the same names.
     */
    private List<TimePickerAdaptor.TimePickerItem> getTimePickerItems(Calendar currentSelectedDay,
            OrderHours orderHoursForSelectedDate, int processTime, int availabilityInterval, String firstAvailableTime)
    {
        List<TimePickerAdaptor.TimePickerItem> timePickerItems = new ArrayList<TimePickerAdaptor.TimePickerItem>();
        Calendar startDateTime = getDateTime(currentSelectedDay, orderHoursForSelectedDate.getStartTime());
        Calendar endDateTime = getDateTime(currentSelectedDay, orderHoursForSelectedDate.getEndTime());
        Calendar firstAvailableDate;
        if (firstAvailableTime != null)
        {
            // The first available time is parsed with its own date, but it only affects today's
            // section below.
            firstAvailableDate = getDate(firstAvailableTime);
        }
        else
        {
            // Without a first available time, today's slots begin at opening time with no
            // processTime added.
            firstAvailableDate = (Calendar) startDateTime.clone();
        }
        if (isToday(currentSelectedDay))
        {
            // Today's slots start at the first available time
            startDateTime = (Calendar) firstAvailableDate.clone();
            if (isAsapSupported)
            {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                timePickerItem.itemDate = null;
                timePickerItem.itemTitle = getResources().getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItem.displayTitle = getResources()
                        .getString(R.string.time_picker_item_as_soon_as_possible_text);
                timePickerItems.add(timePickerItem);
            }
        }
        else
        {
            startDateTime.add(Calendar.MINUTE, processTime);
        }

        if (isShowTimeSlots)
        {
            // If the start is already at or past closing time, no slots are added.
            while (startDateTime.compareTo(endDateTime) < 0)
            {
                TimePickerAdaptor.TimePickerItem timePickerItem = new TimePickerAdaptor.TimePickerItem();
                // A clone is stored because startDateTime keeps advancing in the loop.
                timePickerItem.itemDate = (Calendar) startDateTime.clone();
                timePickerItem.itemTitle = getItemTitle(startDateTime);
                timePickerItem.displayTitle = getItemDisplayTitle(startDateTime, getActivity());
                timePickerItems.add(timePickerItem);
                startDateTime.add(Calendar.MINUTE, availabilityInterval);
            }
        }

        return timePickerItems;
    }

    /**
     * For 14:30 in an English locale, today gives the today string plus ", 3/05, 2:30 PM",
     * tomorrow the same with the tomorrow string, and other days "Friday, 3/05, 2:30 PM". A null
     * activity always takes the weekday form, since the resource strings can't be read.
     */
    public static String getItemDisplayTitle(Calendar displayDateTime, Activity activity)
    {
        SimpleDateFormat simpleDateFormatForToday = new SimpleDateFormat("M/dd, h:mm aa", Locale.getDefault());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, M/dd, h:mm aa", Locale.getDefault());
        return isToday(displayDateTime) && activity != null ? activity.getResources().getString(
                R.string.time_picker_item_title_today_text)
                + ", "
                + simpleDateFormatForToday.format(
                        displayDateTime.getTime())
                : isTomorrow(displayDateTime) && activity != null ? activity.getResources().getString(
                R.string.time_picker_item_title_tomorrow_text)
                + ", "
                + simpleDateFormatForToday
                .format(displayDateTime.getTime())
                : simpleDateFormat.format(
                        displayDateTime.getTime());
    }

    /**
     * h:mm aa gives a 12-hour time, e.g. 14:30 becomes 2:30 PM in an English locale.
     */
    public String getItemTitle(Calendar startDateTime)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
        return simpleDateFormat.format(startDateTime.getTime());
    }

    /**
     * Parses yyyy-MM-dd'T'HH:mm:ss in the default time zone; on a parse failure the stack trace is
     * printed and the current moment is returned.
     */
    public Calendar getDate(String dateToConvert)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar dateToSend = Calendar.getInstance();

        try
        {
            dateToSend.setTime(simpleDateFormat.parse(dateToConvert));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        return dateToSend;
    }

    /**
     * The time string is parsed alone and the date fields are then copied from the given day.
     * Those copies are inside the try, so on a parse failure the result is the current moment, not
     * a time on the selected day.
     */
    public Calendar getDateTime(Calendar currentSelectedDay, String timeToConvert)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        Calendar timeToSend = Calendar.getInstance();
        try
        {
            timeToSend.setTime(simpleDateFormat.parse(timeToConvert));
            timeToSend.set(Calendar.YEAR, currentSelectedDay.get(Calendar.YEAR));
            timeToSend.set(Calendar.MONTH, currentSelectedDay.get(Calendar.MONTH));
            timeToSend.set(Calendar.DAY_OF_MONTH, currentSelectedDay.get(Calendar.DAY_OF_MONTH));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return timeToSend;

    }

    /**
     * Returns null for off days; otherwise returns the first entry whose day name equals the day's
     * long weekday name in the default locale, ignoring case. Names in another language never
     * match.
     */
    private OrderHours getOrderHours(Calendar selectedDate)
    {
        if (!isOffDay(selectedDate))
        {
            // getDisplayName with LONG gives full names such as Monday, so entries must use full
            // day names, not abbreviations.
            String dayOfWeek = selectedDate.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
            for (OrderHours hours : orderHours)
            {
                if (hours.getDayOfWeek().equalsIgnoreCase(dayOfWeek))
                {
                    return hours;
                }
            }
        }
        return null;
    }

    /**
     * Each off-day string is parsed to midnight and compared with the selected day, also set to
     * midnight, so the time of day doesn't matter.
     */
    private boolean isOffDay(Calendar selectedDate)
    {
        boolean isOff = false;
        Calendar selectedDay = (Calendar) selectedDate.clone();
        selectedDay.set(Calendar.HOUR_OF_DAY, 0);
        selectedDay.set(Calendar.MINUTE, 0);
        selectedDay.set(Calendar.SECOND, 0);
        selectedDay.set(Calendar.MILLISECOND, 0);
        for (String offDay : offDays)
        {
            if (getDay(offDay).equals(selectedDay))
            {
                isOff = true;
                break;
            }
        }
        return isOff;
    }

    /**
     * Unparseable input still returns a Calendar: today at midnight, after the stack trace is
     * printed.
     */
    private Calendar getDay(String dayString)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar offDay = Calendar.getInstance();
        try
        {
            offDay.setTime(simpleDateFormat.parse(dayString));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        offDay.set(Calendar.HOUR_OF_DAY, 0);
        offDay.set(Calendar.MINUTE, 0);
        offDay.set(Calendar.SECOND, 0);
        offDay.set(Calendar.MILLISECOND, 0);
        return offDay;
    }

    /**
     * A dialog is created only when none is held, so repeated calls don't stack dialogs; it can't
     * be cancelled by the user and is closed only by stopProgressDialog.
     */
    protected void showProgressDialog()
    {
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void stopProgressDialog()
    {
        // Dismisses only while the activity is alive and the dialog is showing; in any other case
        // the field stays set, and a later showProgressDialog call creates nothing.
        if (getActivity() != null && !getActivity().isFinishing() && progressDialog != null && progressDialog
                .isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume()
    {
        // Re-applied on every resume so the dialog window fills the screen in both directions.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
        super.onResume();
    }
}
