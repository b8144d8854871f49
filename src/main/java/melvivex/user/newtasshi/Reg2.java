/*
 * Collects an agent registration and posts it to the server. On creation, the state spinner is
 * filled from the local states table, and each state selection reloads the LGA spinner from the
 * lga table. Gender and identification spinners use fixed lists. Every spinner writes its choice
 * into a static selected field. The camera button captures an ID photo, which is kept as Base64
 * text. Submit checks the fields in a fixed order, shows the first failure, and otherwise sends a
 * form post with OkHttp asynchronously. The server's message decides whether the user moves on to
 * Menu.
 */
package melvivex.user.newtasshi;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import dmax.dialog.SpotsDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Reg2 extends AppCompatActivity {
    /**
     * Request code 20 ties the camera launch to the check in onActivityResult.
     */
    private final int requestCode = 20;
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    EditText phoneField;
    EditText companyField;
    EditText firstNameField;
    EditText lastNameField;
    EditText addressField;

    Button pictureButton;
    Button submitButton;
    RequestBody requestBody;
    OkHttpClient httpClient;
    Request request;
    ImageView idImage;
    String idPicture;
    String responseBody;
    SelectedTransaction helper;
    DatabaseHelper dbHelper;
    ArrayList<String> lgas;
    ArrayList<String> states;
    ArrayList<String> genders;
    ArrayList<String> idMeansOptions;
    Spinner stateSpinner;
    Spinner lgaSpinner;
    Spinner genderSpinner;
    Spinner idMeansSpinner;
    ArrayAdapter<String> stateAdapter;
    ArrayAdapter<String> lgaAdapter;
    ArrayAdapter<String> genderAdapter;
    ArrayAdapter<String> idMeansAdapter;
    /**
     * These are static, so they keep values across instances of this screen. Each is null until
     * its spinner reports a selection. The placeholder entries all contain "--", which submit
     * rejects.
     */
    public static String selectedState;
    public static String selectedLga;
    public static String selectedGender;
    public static String selectedIdMeans;

    Response lastResponse=null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.requestCode == requestCode && resultCode == RESULT_OK) {
            // With no output location set, ACTION_IMAGE_CAPTURE returns only a small bitmap under
            // the "data" extra, and that bitmap is what gets shown and encoded.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            idImage.setImageBitmap(photo);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            // Stored as JPEG at quality 100, then Base64. Base64.DEFAULT inserts line breaks into
            // the encoded text.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bs);
            idPicture = Base64.encodeToString(bs.toByteArray(), Base64.DEFAULT);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg2);
        firstNameField = (EditText) findViewById(R.id.fname);
        phoneField = (EditText) findViewById(R.id.phone);
        helper = new SelectedTransaction();
        emailField = (EditText) findViewById(R.id.email);
        passwordField = (EditText) findViewById(R.id.password);
        confirmPasswordField = (EditText) findViewById(R.id.password2);
        companyField = (EditText) findViewById(R.id.company);
        lastNameField = (EditText) findViewById(R.id.lname);
        addressField = (EditText) findViewById(R.id.address);
        idImage = (ImageView) findViewById(R.id.ben);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        stateSpinner = (Spinner) findViewById(R.id.state);
        lgaSpinner = (Spinner) findViewById(R.id.lga);
        idMeansSpinner = (Spinner) findViewById(R.id.idform);
        Context applicationContext = getApplicationContext();
        // The helper is created once, on first use, with the application context, and every later
        // onCreate reuses that shared instance.
        if (DatabaseHelper.instance == null) {
            DatabaseHelper.instance = new DatabaseHelper(applicationContext);
        }
        this.dbHelper = DatabaseHelper.instance;
        // A writable database is opened on each onCreate and stored on the shared helper. Both the
        // states query below and the state listener's LGA query use it.
        this.dbHelper.database = this.dbHelper.helper.getWritableDatabase();
        ArrayList<String> stateList = new ArrayList<>();
        Cursor stateCursor = this.dbHelper.database.rawQuery("select StateName from states order by statename", null);
        // On an empty result, moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and the list ends up holding only the placeholder.
        stateCursor.moveToFirst();
        while (!stateCursor.isAfterLast()) {
            stateList.add(stateCursor.getString(0));
            stateCursor.moveToNext();
        }
        stateCursor.close();
        // The placeholder goes in at index 0 after the sorted names, so it shows first and is the
        // initial selection.
        stateList.add(0, "--Choose State Here--");
        this.states = stateList;
        this.stateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.states);
        this.stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.stateSpinner.setAdapter(this.stateAdapter);
        this.stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int pos, long id) {
                // The spinner also reports its initial selection, so this first runs with
                // "--Choose State Here--". The LGA query then finds no matching state name, and
                // the LGA list holds just its own placeholder.
                selectedState = view.getItemAtPosition(pos).toString();
                ArrayList<String> lgaList = new ArrayList<>();
                // Bound argument keeps the selected state name out of the SQL text
                Cursor lgaCursor = dbHelper.database.rawQuery(
                        "select LGAName from lga where statename=? order by lganame",
                        new String[]{Reg2.selectedState});
                lgaCursor.moveToFirst();
                while (!lgaCursor.isAfterLast()) {
                    lgaList.add(lgaCursor.getString(0));
                    lgaCursor.moveToNext();
                }
                lgaCursor.close();
                lgaList.add(0, "--Choose LGA Here--");
                lgas = lgaList;
                lgaAdapter = new ArrayAdapter<>(Reg2.this, android.R.layout.simple_spinner_item, lgas);
                lgaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter and a new listener replace the old ones on each state selection,
                // so the LGA choices always come from the state last picked.
                lgaSpinner.setAdapter(lgaAdapter);
                lgaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> view, View v, int pos, long id) {
                        selectedLga = view.getItemAtPosition(pos).toString();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> view) {
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });
        // The gender list is fixed. Index 0 is the placeholder that submit's "--" check rejects.
        this.genders = new ArrayList<>();
        this.genders.add("--Select Gender--");
        this.genders.add("Female");
        this.genders.add("Male");
        this.genderSpinner = (Spinner) findViewById(R.id.gender);
        this.genderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.genders);
        this.genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.genderSpinner.setAdapter(this.genderAdapter);
        this.genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int pos, long id) {
                selectedGender = view.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {

            }
        });
        // The identification options are fixed in the same way, with the placeholder first.
        this.idMeansOptions = new ArrayList<>();
        this.idMeansOptions.add("--Select Means Of Identification--");
        this.idMeansOptions.add("Driving Licence");
        this.idMeansOptions.add("National Id Card");
        this.idMeansOptions.add("Utility Bill");
        this.idMeansOptions.add("Other");
        this.idMeansAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.idMeansOptions);
        this.idMeansAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.idMeansSpinner.setAdapter(this.idMeansAdapter);
        this.idMeansSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> view, View v, int pos, long id) {
                selectedIdMeans = view.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> view) {
            }
        });
        this.pictureButton = (Button) findViewById(R.id.pic);
        this.pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The result comes back to onActivityResult under the same request code, 20.
                startActivityForResult(intent, requestCode);
            }
        });
        this.submitButton = (Button) findViewById(R.id.submit);
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in this order: first name, last name, phone, password,
                // confirmation, match, state, LGA, gender, address, ID means, picture. Only the
                // first failure is reported. For example, a filled first name with an empty last
                // name puts an error only on the last name field.
                if (!firstNameField.getText().toString().isEmpty()) {
                    if (!lastNameField.getText().toString().isEmpty()) {
                        if (!phoneField.getText().toString().isEmpty()) {
                            if (!passwordField.getText().toString().isEmpty()) {
                                if (!confirmPasswordField.getText().toString().isEmpty()) {
                                    // The passwords must match exactly, letter case included.
                                    // Both values are sent to the server.
                                    if (passwordField.getText().toString().equals(confirmPasswordField.getText().toString())) {
                                        // Spinner choices fail the check when null (never
                                        // reported) or when they contain "--". That covers the
                                        // placeholders, and would also cover any real entry
                                        // containing "--".
                                        if (null != selectedState && !selectedState.contains("--")) {
                                            if (null != selectedLga && !selectedLga.contains("--")) {
                                                if (null != selectedGender && !selectedGender.contains("--")) {
                                                    if(!addressField.getText().toString().isEmpty()){
                                                        if(null!=selectedIdMeans && !selectedIdMeans.contains("--")){
                                                            // idPicture stays null until a camera result comes
                                                            // back OK, so a cancelled capture blocks submit.
                                                            if(null!=idPicture){
                                                                /**
                                                                 * On Submit
                                                                 */
                                                                final SpotsDialog spotsDialog=new SpotsDialog(Reg2.this,"...Please Wait...");
                                                                spotsDialog.show();
                                                                // A new client is built on every submit.
                                                                httpClient=new OkHttpClient();
                                                                // Role is sent as the fixed value "4", and agent is
                                                                // taken from the static Login.phone.
                                                                requestBody= new FormBody.Builder()
                                                                        .add("fname",firstNameField.getText().toString())
                                                                        .add("lname",lastNameField.getText().toString())
                                                                        .add("password",passwordField.getText().toString())
                                                                        .add("password_confirmation",confirmPasswordField.getText().toString())
                                                                        .add("phone",phoneField.getText().toString())
                                                                        .add("state",selectedState)
                                                                        .add("lga",selectedLga)
                                                                        .add("gender",selectedGender)
                                                                        .add("address",addressField.getText().toString())
                                                                        .add("idmeans",selectedIdMeans)
                                                                        .add("idpic",idPicture)
                                                                        .add("role","4")
                                                                        .add("agent",Login.phone)
                                                                        .build();

                                                                Reg2.this.request=new Request.Builder().url("https://backend.example/app/api/register")
                                                                .addHeader("Accept","application/json")
                                                                .post(requestBody).build();
                                                                // enqueue returns at once. OkHttp runs the callbacks
                                                                // later on its own background thread, not the main
                                                                // thread.
                                                                httpClient.newCall(request).enqueue(new Callback() {
                                                                    @Override
                                                                    public void onFailure(Call call, IOException e) {
                                                                        spotsDialog.dismiss();
                                                                        Log.d("OKHTTP RESPONSE","failed in callback");
                                                                        Login.showToast(getApplicationContext(),"An Error Occurred Contacting The Server");
                                                                        Intent intent =new Intent(getApplicationContext(),Login.class);
                                                                        startActivity(intent);

                                                                    }

                                                                    @Override
                                                                    public void onResponse(Call call, Response response) {
                                                                        spotsDialog.dismiss();
                                                                        try {

                                                                            // string() reads the whole body; an IOException here
                                                                            // leads to the generic toast below.
                                                                            responseBody=response.body().string();
                                                                            try {
                                                                                JSONObject jsonObject=new JSONObject(responseBody);
                                                                                // getString throws JSONException when the body is
                                                                                // not JSON or has no message key, and that case
                                                                                // shows the registration error toast.
                                                                                String message=jsonObject.getString("message");
                                                                                Login.showToast(getApplicationContext(),message);
                                                                                // Success is detected by the word "successful" in
                                                                                // the server message, not "unsuccessful". Any other
                                                                                // message leaves the user on this form after the toast.
                                                                                if(message.contains("successful") && !message.contains("unsuccessful")){
                                                                                    // For a message such as "Registration unsuccessful",
                                                                                    // "successful" also appears inside the longer word,
                                                                                    // so it is the second test that keeps the user on
                                                                                    // the form.
                                                                                    Intent intent=new Intent(getApplicationContext(),Menu.class);
                                                                                    startActivity(intent);
                                                                                }

                                                                            } catch (JSONException e) {
                                                                               Login.showToast(getApplicationContext(),"An Error Occurred Registering");

                                                                            }
                                                                        } catch (IOException e) {
                                                                            Login.showToast(getApplicationContext(),"An Error Occurred");
                                                                        }
                                                                    }
                                                                });

                                                            }else{
                                                                // Missing spinner choices and a missing picture are
                                                                // reported by toasts. Empty text fields get an
                                                                // inline error on the field instead.
                                                                Toast.makeText(getApplicationContext(),"Please Take Identification Image",Toast.LENGTH_LONG).show();

                                                            }
                                                        }else{
                                                            Toast.makeText(getApplicationContext(),"Please Select Means Of Identification",Toast.LENGTH_LONG).show();
                                                        }

                                                    }else{
                                                        addressField.setError("Please Fill In Address");

                                                    }
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Please Select Gender", Toast.LENGTH_LONG).show();

                                                }

                                            } else {
                                                Toast.makeText(getApplicationContext(), "Please Select Lga", Toast.LENGTH_LONG).show();

                                            }

                                        } else {
                                            Toast.makeText(getApplicationContext(), "Please Select State", Toast.LENGTH_LONG).show();

                                        }

                                    } else {
                                        Toast.makeText(getApplicationContext(), "Please Ensure Password Matches", Toast.LENGTH_LONG).show();

                                    }

                                } else {
                                    confirmPasswordField.setError("Please Confirm  Password");

                                }

                            } else {
                                passwordField.setError("Please Fill In  Password");

                            }

                        } else {
                            phoneField.setError("Please Fill In  Phone");

                        }

                    } else {
                        lastNameField.setError("Please Fill In Last Name");

                    }

                } else {
                    firstNameField.setError("Please Fill In First Name");

                }

            }
        });
    }
}
