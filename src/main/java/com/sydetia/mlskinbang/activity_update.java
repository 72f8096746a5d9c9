/*
 * Fragment with an install button and an info icon. When tapped, the button looks for a downloaded
 * update.apk in the app's private files directory and hands it to the system package installer.
 * Newer devices receive a content URI from FileProvider; older ones receive a file URI with
 * relaxed file permissions. The info icon navigates to activity_info through the Navigation
 * component.
 */
package com.sydetia.mlskinbang;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.io.File;

public class activity_update extends Fragment {

    public activity_update() {
        // Required empty public constructor
    }

    View root;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root is set before start(), which reads it for the button and icon lookups.
        this.root = inflater.inflate(R.layout.fragment_activity_update, container, false);
        start();
        return root;
    }

    public void start(){
        requireActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Button btn_update = root.findViewById(R.id.btn_update);
        btn_update.setOnClickListener(v -> {
            // The expected path is <filesDir>/App/update.apk. If no file is there, the click does
            // nothing and shows no message.
            File toInstall = new File(requireActivity().getFilesDir() + "/App/update.apk");
            if (toInstall.exists()) {

                Toast.makeText(getActivity(), "Install App", Toast.LENGTH_SHORT).show();
                Intent intent;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // The authority string must match a FileProvider declared in the manifest
                    // whose paths cover files/App; otherwise getUriForFile throws
                    // IllegalArgumentException.
                    Uri apkUri = FileProvider.getUriForFile(requireActivity(), "androidx.multidex.provider", toInstall);
                    intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    intent.setData(apkUri);
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    // Grants the installer temporary read access to the content URI.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Before API 24 the installer reads the raw path, so the file is made
                    // world-readable and its folder world-traversable.
                    toInstall.setReadable(true, false);
                    toInstall.getParentFile().setExecutable(true, false);
                    Uri apkUri = Uri.fromFile(toInstall);
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(intent);
            }

        });

        ImageView info = root.findViewById(R.id.info);
        // Requires this fragment to be inside a NavHost whose graph contains the action id.
        info.setOnClickListener(v -> Navigation.findNavController(root).navigate(R.id.action_activity_update_to_activity_info));
    }
}
