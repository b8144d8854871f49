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
 * Shows transaction history rows as cards inflated from transaction_item into
 * TransactionViewHolder. Each card labels the product, status, account, amount, fee and reference,
 * and splits the timestamp into date and time lines. A status containing "action" turns the card
 * red, and any other status turns it white. Tapping a card stores its Transaction in the static
 * TransactionStatus2.selectedTransaction and starts TransactionDetails, so the record travels
 * through that field. Binding follows SettlementAdapter except that it has no settlement date.
 */
public final class TransactionAdapter extends RecyclerView.Adapter {

    List<Transaction> items;

    public TransactionAdapter(List<Transaction> items) {
        this.items = items;
    }

    /**
     * Holds the nine views of one transaction_item card, found once when the holder is created, so
     * binding does no view lookups.
     */
    public final class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView transaction;
        TextView account;
        TextView status;
        TextView amount;
        TextView fee;
        TextView reference;
        TextView date;
        TextView time;
        CardView card;

        public TransactionViewHolder(View ItemView) {

            super(ItemView);

            card = ItemView.findViewById(R.id.cardView);
            fee = ItemView.findViewById(R.id.fee);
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


      final TransactionViewHolder holders = (TransactionViewHolder) holder;
        // Every field is read through the holder's adapter position rather than the position
        // argument; amount and fee show the naira sign before the raw value.
        holders.transaction.setText("Product Name: " + items.get(holders.getAdapterPosition()).product);
        holders.status.setText("Transaction Status: " + items.get(holders.getAdapterPosition()).status);
        holders.account.setText("Identification Number: " + items.get(holders.getAdapterPosition()).accountNumber);
        holders.amount.setText("Amount: ₦" + items.get(holders.getAdapterPosition()).amount);
        holders.fee.setText("Fee: ₦" + items.get(holders.getAdapterPosition()).fee);
        holders.reference.setText("Ref: " + items.get(holders.getAdapterPosition()).reference);

        // The match is case-sensitive: "Awaiting action" gives red, "Action required" gives white.
        if((items.get(holders.getAdapterPosition())).status.contains("action")){

            holders.card.setCardBackgroundColor(Color.RED);


    } else {
            // Resetting to white clears red left on a recycled holder by an earlier row.
            holders.card.setCardBackgroundColor(Color.WHITE);
        }

        // The date must match "yyyy-MM-dd HH:mm:ss". On a ParseException the date is shown as it came
        // and the time is left blank.
        try {
            // parse may stop before the end of the string, so extra text after the seconds is
            // ignored instead of failing.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(items.get(holders.getAdapterPosition()).date);

            // hh is 12-hour and a adds the marker, so 14:07 shows as "02:07 PM".
            String format = new SimpleDateFormat("hh:mm a").format(date);

            // MMMM gives the full month name in the default locale, so month 03 and day 05 become
            // "05-March-" and then the year.
            String formatTwo = new SimpleDateFormat("dd-MMMM-yyyy").format(date);



            holders.date.setText("Date: " + formatTwo);
            holders.time.setText("Time: " + format);


        }catch(ParseException e) {
            Log.e("catch", e.toString());
            holders.date.setText("Date: " + items.get(holders.getAdapterPosition()).date);
            holders.time.setText("Time: ");
        }

     // Each bind replaces the listener, and the position is read at click time, so a tap opens the
     // row now at that place.
     holders.itemView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // The static field holds only the latest tapped row, since the intent carries no
             // extras.
             TransactionStatus2.selectedTransaction=items.get(holders.getAdapterPosition());
             Intent intent = new Intent(view.getContext(), TransactionDetails.class);
            view.getContext().startActivity(intent);
         }
     });


        applyBookFont(holders, holders.amount);
        applyBookFont(holders, holders.transaction);
        applyBookFont(holders, holders.reference);
        applyBookFont(holders, holders.fee);

        // The medium face is built inline on every bind and only the date gets it; time keeps the
        // font from its layout.
        Typeface mediumFont = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "font/AvenirLTStd_Medium.otf");
        holders.date.setTypeface(mediumFont);

    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    @Override
    public TransactionAdapter.TransactionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v =  inflater.inflate(R.layout.transaction_item, parent, false);

        return new TransactionViewHolder(v);


    }
    /**
     * Creates the book Typeface from the holder context's assets on every call, once for each of
     * the four fields it styles.
     */
    private static void applyBookFont(TransactionViewHolder holder,TextView view) {
        Typeface bookFont = Typeface.createFromAsset(holder.itemView.getContext().getAssets(), "font/AvenirLTStd_Book.otf");
        view.setTypeface(bookFont);
    }

}
