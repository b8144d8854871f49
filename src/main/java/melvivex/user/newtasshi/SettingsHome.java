/*
 * Works as a settings menu: it sets up the layout, enables up navigation on the toolbar, and gives
 * each of three buttons its own activity to start (Password, Printer2 or Support). It holds no
 * state beyond the button references. Each click starts a new activity on top of this one without
 * finishing it, so back returns here.
 */
package melvivex.user.newtasshi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class SettingsHome extends AppCompatActivity {
    Button passwordButton;
    Button helpButton;
    Button printerButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_home);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.passwordButton = (Button) findViewById(R.id.password);
        this.passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHome.this.startActivity(new Intent(SettingsHome.this, Password.class));
            }
        });
        this.printerButton = (Button) findViewById(R.id.printer);
        this.printerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Printer2 is where the Bluetooth printer connection is made. Its static session
                // is what Printer2.printReceipt writes to later.
                SettingsHome.this.startActivity(new Intent(SettingsHome.this, Printer2.class));
            }
        });
        this.helpButton = (Button) findViewById(R.id.help);
        this.helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsHome.this.startActivity(new Intent(SettingsHome.this, Support.class));
            }
        });

    }
}
