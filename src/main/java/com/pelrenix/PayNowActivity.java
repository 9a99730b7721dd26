package com.pelrenix;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The payment screen that the player screens open when the trial is used up. No payment flow is
 * part of this code.
 */
public class PayNowActivity extends AppCompatActivity {
}
