package unnamed;

import android.content.Context;
import android.widget.Toast;

public class _7723
{
    /**
     * Shows the app's label in a short Toast.
     */
    public static void toast(Context context)
    {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        Toast.makeText(context, label, Toast.LENGTH_SHORT).show();
    }
}
