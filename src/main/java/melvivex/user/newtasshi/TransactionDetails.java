/*
 * Shows one transaction taken from the static TransactionStatus2.selectedTransaction, which must
 * be set before this screen opens. It uses the same labelled rows as the settlement detail screen,
 * without a settled date. The submit button passes the record and this activity to Printer2 to
 * print a receipt. Cancel starts a new TransactionStatus2 screen. The pin and bank rows are hidden
 * according to the product name.
 */
package melvivex.user.newtasshi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class TransactionDetails extends AppCompatActivity {

    TextView date, status, product, account, amount, fee, total, balanceBefore,
            balanceAfter, commission, bank, name, pin;
    Button submitButton, cancelButton;

    /**
     * Holds the activity so the submit listener can hand it to Printer2, since "this" inside the
     * anonymous listener is the listener itself.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pin = findViewById(R.id.pin);
        bank = findViewById(R.id.bank);
        date = findViewById(R.id.date);
        commission = findViewById(R.id.commission);
        name = findViewById(R.id.cname);
        balanceBefore = findViewById(R.id.bf);
        balanceAfter = findViewById(R.id.ba);
        context = this;
        status = findViewById(R.id.status);
        product = findViewById(R.id.product);
        account = findViewById(R.id.account);
        amount = findViewById(R.id.amount);
        fee = findViewById(R.id.fee);
        total = findViewById(R.id.total);
        submitButton = findViewById(R.id.submit);
        cancelButton = findViewById(R.id.cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new TransactionStatus2 activity instead of finishing this one.
                Intent intent = new Intent(TransactionDetails.this, TransactionStatus2.class);
                startActivity(intent);
            }
        });

        // Printing reads the static selection when the button is clicked. Any exception is shown
        // as a long toast, with String.valueOf turning a null message into "null", and its stack
        // trace is printed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Printer2.printReceipt(TransactionStatus2.selectedTransaction, context);
                } catch (Exception err) {
                    Toast.makeText(getApplicationContext(), String.valueOf(err.getLocalizedMessage()), Toast.LENGTH_LONG).show();
                    err.printStackTrace();
                }
            }
        });

        // Values are shown as stored, with only a label and the naira sign added;
        // TransactionStatus2.selectedTransaction must be non-null here.
        status.setText("Transaction Status : " + TransactionStatus2.selectedTransaction.status);
        bank.setText("Bank : " + TransactionStatus2.selectedTransaction.bank);
        date.setText("Transaction Date : " + TransactionStatus2.selectedTransaction.date);
        product.setText("Product : " + TransactionStatus2.selectedTransaction.product);
        name.setText(TransactionStatus2.selectedTransaction.customerName);
        account.setText("Identification Number: " + TransactionStatus2.selectedTransaction.accountNumber);
        amount.setText("Amount: ₦" + TransactionStatus2.selectedTransaction.amount);
        fee.setText("Fee: ₦" + TransactionStatus2.selectedTransaction.fee);
        total.setText("Total:  ₦" + TransactionStatus2.selectedTransaction.total);
        commission.setText("Commission:  ₦" + TransactionStatus2.selectedTransaction.commission);
        pin.setText("Pin/Receipt Number: " + TransactionStatus2.selectedTransaction.pin);
        balanceBefore.setText("Balance Before:  ₦" + TransactionStatus2.selectedTransaction.balanceBefore);
        balanceAfter.setText("Balance After:  ₦" + TransactionStatus2.selectedTransaction.balanceAfter);

        // The pin row stays only for product names containing "AEDC", a case-sensitive check.
        if(!TransactionStatus2.selectedTransaction.product.contains("AEDC")){
            pin.setVisibility(View.GONE);
        }

        // The bank row stays only when the product name contains "BANK TRANSFER".
        if(!TransactionStatus2.selectedTransaction.product.contains("BANK TRANSFER")){
            bank.setVisibility(View.GONE);
        }



    }
}
