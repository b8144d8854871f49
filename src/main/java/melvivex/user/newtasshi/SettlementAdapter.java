package melvivex.user.newtasshi;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Shows settlement records, each a Transaction, as cards inflated from status_item into
 * SettlementViewHolder. Binding writes labelled fields, including the settlement date, and turns a
 * card red when its status contains "action". It also splits the timestamp into separate date and
 * time lines and sets fonts loaded from assets. Tapping a card stores its Transaction in the
 * static Settlement.selectedTransaction and then starts SettleDetails, so the record travels
 * through that field and not through the intent.
 */
public final class SettlementAdapter extends RecyclerView.Adapter {

    List<Transaction> items;

    public SettlementAdapter(List<Transaction> items) {
        this.items = items;
    }

    /**
     * Holds the ten views of one status_item card, found once when the holder is created;
     * settlementDate is the view this layout has beyond the transaction list's.
     */
    public final class SettlementViewHolder extends RecyclerView.ViewHolder {

        TextView transaction;
        TextView settlementDate;
        TextView account;
        TextView status;
        TextView amount;
        TextView fee;
        TextView reference;
        TextView date;
        TextView time;
        CardView card;

        public SettlementViewHolder(View ItemView) {

            super(ItemView);

            card = ItemView.findViewById(R.id.cardView);
            fee = ItemView.findViewById(R.id.fee);
            settlementDate = ItemView.findViewById(R.id.settle);
            date = ItemView.findViewById(R.id.date);
            transaction = ItemView.findViewById(R.id.transaction);
            account = ItemView.findViewById(R.id.account);
            status = ItemView.findViewById(R.id.status);
            reference = ItemView.findViewById(R.id.reference);
            amount = ItemView.findViewById(R.id.amount);
            time = ItemView.findViewById(R.id.time);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {


      final SettlementViewHolder holders = (SettlementViewHolder) holder;
        // Each field is looked up by the holder's adapter position, not by the position argument;
        // amounts and fees show the naira sign before the raw value.
        holders.settlementDate.setText("Settlement Date: " + items.get(holders.getAdapterPosition()).dateSettled);
        holders.transaction.setText("Product Name: " + items.get(holders.getAdapterPosition()).product);
        holders.status.setText("Transaction Status: " + items.get(holders.getAdapterPosition()).status);
        holders.account.setText("Identification Number: " + items.get(holders.getAdapterPosition()).accountNumber);
        holders.amount.setText("Amount: ₦" + items.get(holders.getAdapterPosition()).amount);
        holders.fee.setText("Fee: ₦" + items.get(holders.getAdapterPosition()).fee);
        holders.reference.setText("Ref: " + items.get(holders.getAdapterPosition()).reference);

        // contains is case-sensitive, so "Awaiting action" turns the card red but "Action
        // required" does not.
        if((items.get(holders.getAdapterPosition())).status.contains("action")){

            holders.card.setCardBackgroundColor(Color.RED);


    } else {
            // The white reset is needed because a recycled holder may still be red from the row it
            // showed before.
            holders.card.setCardBackgroundColor(Color.WHITE);
        }

        // The date must match "yyyy-MM-dd HH:mm:ss". On a ParseException the date is shown as it
        // came and the time is left blank.
        try {
            // parse reads from the start of the string and may stop before its end, so trailing
            // text after the seconds, such as fractional seconds, still parses.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(items.get(holders.getAdapterPosition()).date);

            // hh is 12-hour and a adds the marker, so 14:07 shows as "02:07 PM".
            String format = new SimpleDateFormat("hh:mm a").format(date);

            // MMMM writes the full month name in the default locale, so a parsed month 03 and day
            // 05 show as "05-March-" followed by the year.
            String formatTwo = new SimpleDateFormat("dd-MMMM-yyyy").format(date);



            holders.date.setText("Date: " + formatTwo);
            holders.time.setText("Time: " + format);


        }catch(ParseException e) {
            Log.e("catch", e.toString());
            holders.date.setText("Date: " + items.get(holders.getAdapterPosition()).date);
            holders.time.setText("Time: ");
        }

     // A fresh listener replaces the old one on every bind, and it reads the adapter position at
     // click time, so it follows rows moved since binding.
     holders.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // The static field is overwritten by each tap, and the intent carries no extras.
             Settlement.selectedTransaction=items.get(holders.getAdapterPosition());
             Intent intent = new Intent(view.getContext(), SettleDetails.class);
            view.getContext().startActivity(intent);
         }
     });


        // Each call builds a new Typeface from assets, on every bind; time keeps its layout font.
        applyBookFont(holders, holders.amount);
        applyBookFont(holders, holders.transaction);
        applyBookFont(holders, holders.reference);
        applyBookFont(holders, holders.fee);

        applyMediumFont(holders, holders.date);
        applyMediumFont(holders, holders.settlementDate);

    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public SettlementAdapter.SettlementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v =  inflater.inflate(R.layout.status_item, parent, false);

        return new SettlementViewHolder(v);


    }
    /**
     * Loads the book face from the holder context's assets, with the path taken relative to the
     * assets folder, anew on every call.
     */
    private static void applyBookFont(SettlementViewHolder holder,TextView view) {
        Typeface bookFont = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "font/AvenirLTStd_Book.otf");
        view.setTypeface(bookFont);
    }

    /**
     * Loads the medium face the same way; only date and settlementDate receive it.
     */
    private static void applyMediumFont(SettlementViewHolder holder,TextView view) {
        Typeface mediumFont = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "font/AvenirLTStd_Medium.otf");
        view.setTypeface(mediumFont);
    }

}
