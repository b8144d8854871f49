/*
 * Shows one settlement record taken from the static Settlement.selectedTransaction, which must be
 * set before this screen opens. onCreate binds the text views and fills each one with a labelled
 * value. It then hides the pin row and the bank row when the product name shows they don't apply.
 * The cancel button starts a new Settlement screen rather than finishing this one.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettleDetails extends AppCompatActivity {

    /**
     * Each view mirrors one field of the selected transaction; money values arrive already
     * formatted by Settlement, so only a label and the naira sign are added here.
     */
    TextView date, status, product, account, amount, fee, total, balanceBefore,
            balanceAfter, commission, bank, name, pin, dateSettled;
    Button cancelButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settle_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pin = findViewById(R.id.pin);
        dateSettled = findViewById(R.id.date_settled);
        bank = findViewById(R.id.bank);
        date = findViewById(R.id.date);
        commission = findViewById(R.id.commission);
        name = findViewById(R.id.cname);
        balanceBefore = findViewById(R.id.bf);
        balanceAfter = findViewById(R.id.ba);
        status = findViewById(R.id.status);
        product = findViewById(R.id.product);
        account = findViewById(R.id.account);
        amount = findViewById(R.id.amount);
        fee = findViewById(R.id.fee);
        total = findViewById(R.id.total);

        cancelButton = findViewById(R.id.cancel);

        // Opens a new Settlement activity instead of finishing this one, so that screen's onCreate
        // runs again and reloads the list from page 0 with its filters reset.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettleDetails.this, Settlement.class);
                startActivity(intent);
            }
        });

        // Every label below reads Settlement.selectedTransaction directly, so it must be non-null
        // by the time this activity is created.
        status.setText("Transaction Status : " + Settlement.selectedTransaction.status);
        dateSettled.setText("Date Settled : " + Settlement.selectedTransaction.dateSettled);
        bank.setText("Bank : " + Settlement.selectedTransaction.bank);
        date.setText("Transaction Date : " + Settlement.selectedTransaction.date);
        product.setText("Product : " + Settlement.selectedTransaction.product);
        // The customer name is the only value shown without a label prefix.
        name.setText(Settlement.selectedTransaction.customerName);
        account.setText("Identification Number: " + Settlement.selectedTransaction.accountNumber);
        amount.setText("Amount: ₦" + Settlement.selectedTransaction.amount);
        fee.setText("Fee: ₦" + Settlement.selectedTransaction.fee);
        total.setText("Total:  ₦" + Settlement.selectedTransaction.total);
        commission.setText("Commission:  ₦" + Settlement.selectedTransaction.commission);
        pin.setText("Pin/Receipt Number: " + Settlement.selectedTransaction.pin);
        balanceBefore.setText("Balance Before:  ₦" + Settlement.selectedTransaction.balanceBefore);
        balanceAfter.setText("Balance After:  ₦" + Settlement.selectedTransaction.balanceAfter);

        // The pin row stays only when the product name contains "AEDC" (case-sensitive), matching
        // the products for which Settlement fills the pin; for example "AEDC PREPAID" keeps it,
        // and a name without that substring hides it.
        if(!Settlement.selectedTransaction.product.contains("AEDC")){
            pin.setVisibility(View.GONE);
        }

        // Same substring rule for the bank row: it is shown only when the product name contains
        // "BANK TRANSFER".
        if(!Settlement.selectedTransaction.product.contains("BANK TRANSFER")){
            bank.setVisibility(View.GONE);
        }

    }
}
