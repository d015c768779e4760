package nic.ap.epds.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Calendar;
import java.util.Date;

/**
 * Small helpers shared by the screens: the network check, input cleaning and age arithmetic.
 */
public class AndroidUtil {

    private final Context context;

    public AndroidUtil(Context context) {
        this.context = context;
    }

    /**
     * True when the ConnectivityManager reports an active network that is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * Keeps only letters and digits of the input, so a card number or UID cannot carry markup or
     * separators into a request; null gives "".
     */
    public String filterBad(String input) {
        if (input == null) {
            return "";
        }
        return input.replaceAll("[^A-Za-z0-9]", "");
    }

    /**
     * Age in completed years today of someone born on the given day (month 1-12).
     */
    public int getAge(int year, int month, int day) {
        Calendar dob = Calendar.getInstance();
        dob.clear();
        dob.set(year, month - 1, day);
        return ageOn(dob, Calendar.getInstance());
    }

    /**
     * Age in completed years today of someone born on the given date.
     */
    public int calculateAgeFromDob(Date birthDate) {
        Calendar dob = Calendar.getInstance();
        dob.setTime(birthDate);
        return ageOn(dob, Calendar.getInstance());
    }

    private int ageOn(Calendar dob, Calendar today) {
        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
