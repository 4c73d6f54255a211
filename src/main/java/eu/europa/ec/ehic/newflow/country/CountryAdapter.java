/*
 * Binds country rows from a cursor that has "name" and "code" columns, showing a flag, the
 * HTML-decoded name and a checkmark on the row whose code equals currentCountryCode. Flag bitmaps
 * are cached per code behind soft references, so the garbage collector may reclaim them under
 * memory pressure, and they are then loaded again on the next bind. setCurrentCountryCode moves
 * the checkmark and rebinds the visible rows.
 */
package eu.europa.ec.ehic.newflow.country;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.util.BitmapUtil;
import eu.europa.ec.ehic.view.TextView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CountryAdapter extends CursorAdapter {

    /**
     * May be null, in which case code.equals returns false for every row and no checkmark shows.
     */
    private String currentCountryCode;
    /**
     * Soft references let cached flags be reclaimed instead of holding every bitmap for the
     * adapter's lifetime.
     */
    private Map<String, SoftReference<Bitmap>> flagMap = new HashMap<String, SoftReference<Bitmap>>();

    public CountryAdapter(Context context, Cursor cursor, String currentCountryCode) {
        super(context, cursor);
        this.currentCountryCode = currentCountryCode;
    }

    public void setCurrentCountryCode(String currentCountryCode) {
        this.currentCountryCode = currentCountryCode;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Bitmap flag = null;

        String name = cursor.getString(cursor.getColumnIndex("name"));
        String code = cursor.getString(cursor.getColumnIndex("code"));

        // Both checks are needed: the key can be present while its bitmap has been reclaimed, and
        // then the flag is reloaded and the entry replaced.
        if (flagMap.containsKey(code) && flagMap.get(code).get() != null) {
            flag = flagMap.get(code).get();
        } else {
            flag = BitmapUtil.getCountryFlag(context, code);
            flagMap.put(code, new SoftReference<Bitmap>(flag));
        }

        TextView countryName = (TextView) view.findViewById(R.id.textViewCountry);
        ImageView countryFlag = (ImageView) view.findViewById(R.id.imageViewFlag);
        ImageView countryCheck = (ImageView) view.findViewById(R.id.imageViewCheckmark);

        if (code.equals(currentCountryCode)) {
            countryCheck.setVisibility(View.VISIBLE);
        } else {
            countryCheck.setVisibility(View.GONE);
        }

        countryFlag.setImageBitmap(flag);
        // Names are parsed as HTML, so markup or entities in the stored name are rendered rather
        // than shown raw.
        countryName.setText(Html.fromHtml(name));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.item_country, parent, false);

        view.setTag(R.id.imageViewFlag, view.findViewById(R.id.imageViewFlag));
        view.setTag(R.id.textViewCountry, view.findViewById(R.id.textViewCountry));
        view.setTag(R.id.imageViewCheckmark, view.findViewById(R.id.imageViewCheckmark));

        return view;
    }
}
