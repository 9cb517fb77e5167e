/*
 * Lists Country models in a RecyclerView for picking a country. Each row, inflated from
 * countries_single_row, shows the name, a continent and calling-code line, and a flag image loaded
 * by Glide. Tapping a row calls openRegistration, which starts PhoneNumberRegistrationActivity
 * from the CountryPicker passed in as the listener. The chosen Country and the picker's source
 * screen go along as extras.
 */
package app.quiz.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvatro.activities.phone_number.PhoneNumberRegistrationActivity;
import com.pelvatro.quiz.CountryPicker;
import com.pelvatro.quiz.models.Country;
import com.pelvatro.superenglishandgreekbible.R;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<Country>countries;
    public CountryAdapter.CountryListener listener;

    public CountryAdapter(Context context, List<Country>countries, CountryAdapter.CountryListener listener) {
        this.context = context;
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.countries_single_row, viewGroup, false);
        return new CountryViewHolder(view);
    }

    /**
     * Looks up the row's four child views once per inflated row, so binding does not search the
     * layout again.
     */
    public class CountryViewHolder extends RecyclerView.ViewHolder{

        public TextView countryName;
        public TextView otherInfo;
        public ImageView flag;
        public LinearLayout countryRoot;

        public CountryViewHolder(View itemView) {
            super(itemView);

            countryName = (TextView) itemView.findViewById(R.id.countryname);
            otherInfo = (TextView) itemView.findViewById(R.id.other_info);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            countryRoot = (LinearLayout) itemView.findViewById(R.id.country_root);
        }
    }

    @Override
    public int getItemCount() {
        return this.countries.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CountryAdapter.CountryViewHolder countryViewHolder = (CountryAdapter.CountryViewHolder) viewHolder;
        // Read through the holder's adapter position and kept final so the click lambda below can
        // capture it.
        final Country country = this.countries.get(countryViewHolder.getAdapterPosition());
        countryViewHolder.countryName.setText(country.getName());

        // For a country on the continent Africa with calling code 254, this line reads "Africa |
        // +254". The plus sign is added here.
        countryViewHolder.otherInfo.setText(country.getContinent() + " | +" + country.getCallingCode());

        // Glide is bound to the adapter's context and loads whatever getFlag returns as a Drawable
        // into the row's ImageView asynchronously.
        Glide.with(context)
                .as(Drawable.class)
                .load(country.getFlag())
                .into(countryViewHolder.flag);

        countryViewHolder.countryRoot.setOnClickListener(v -> {
            CountryAdapter.this.openRegistration(country, v);
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * The listener must be a CountryPicker activity, since it serves both as the Intent's context
     * and as the launcher. The Country goes under the "country_key" extra and the picker's
     * sourceScreen under the "from" extra.
     */
    public void openRegistration(Country country, View view){
        CountryPicker picker = (CountryPicker) listener;
        Intent intent = new Intent(picker, PhoneNumberRegistrationActivity.class);
        intent.putExtra("country_key", country);
        intent.putExtra("from", picker.sourceScreen);
        picker.startActivity(intent);
    }

    public interface CountryListener{}

}
