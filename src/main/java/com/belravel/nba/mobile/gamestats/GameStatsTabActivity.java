package com.belravel.nba.mobile.gamestats;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen of the larger program that this app only names; it shows its title.
 */
public class GameStatsTabActivity extends AppCompatActivity {
}
