package lover.heart.date.sweet.sweetdate.deleteaccount

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Button
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lover.heart.date.sweet.sweetdate.HomeActivity

/**
 * The account-deletion page. While no deletion runs, the user types the secret code the server
 * gave to confirm, then deletes; while one runs (the app routes here at start in that state), the
 * page says so and offers to cancel it, after which the user can go on to the home screen with the
 * launch extras and data of [intent].
 */
@Composable
fun DeleteAccountScreen(viewModel: DeleteAccountViewModel, intent: Intent) {
    val context = LocalContext.current
    val data = viewModel.deleteData
    var typedCode by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        TextButton(onClick = { (context as? DeleteAccountActivity)?.onBackPressedCompat() }) {
            Text("Back", color = Color(0xFF333333))
        }
        Text("Delete account", fontSize = 22.sp, color = Color(0xFF111111))
        if (data.optionDesc.isNotEmpty()) {
            Text(data.optionDesc, fontSize = 14.sp, color = Color(0xFF555555))
        }

        if (data.deleteProcess) {
            Text("Your account is being deleted.", fontSize = 16.sp, color = Color(0xFFD32F2F))
            Button(onClick = { viewModel.cancelDelete() }, modifier = Modifier.fillMaxWidth()) {
                Text("Cancel deletion")
            }
        } else {
            Text(
                "Type ${data.secretCode} to confirm.",
                fontSize = 14.sp,
                color = Color(0xFF555555)
            )
            OutlinedTextField(
                value = typedCode,
                onValueChange = { typedCode = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The code must be known and typed exactly before the deletion can be asked for.
            Button(
                onClick = { viewModel.clickDelete() },
                enabled = data.secretCode.isNotEmpty() && typedCode.trim() == data.secretCode,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Delete my account")
            }
            TextButton(
                onClick = {
                    val home = Intent(context, HomeActivity::class.java)
                    intent.extras?.let { home.putExtras(it) }
                    intent.data?.let { home.data = it }
                    context.startActivity(home)
                    (context as? Activity)?.finish()
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Continue to the app", color = Color(0xFF1565C0))
            }
        }
    }
}
