package com.pelrenix;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher. The file and playlist lists that start the player screens are not part of this
 * code; a refused trial lands here.
 */
public class MainActivity extends AppCompatActivity {
}
