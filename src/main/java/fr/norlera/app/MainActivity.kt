/*
 * Activity whose entire UI is the LaLondeApp composable, installed with Compose's setContent after
 * the base onCreate has run.
 */
package fr.norlera.app

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            LaLondeApp()
        }
    }
}
