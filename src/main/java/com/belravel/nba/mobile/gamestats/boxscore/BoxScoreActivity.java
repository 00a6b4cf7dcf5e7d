package com.belravel.nba.mobile.gamestats.boxscore;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the larger program that this app only names; it shows its title.
 */
public class BoxScoreActivity extends AppCompatActivity {
}
