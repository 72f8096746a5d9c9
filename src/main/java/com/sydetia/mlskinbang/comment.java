/*
 * Shows a live comment list and lets an anonymously signed-in user post to it. A
 * FirestoreRecyclerAdapter listens to the "commt" collection ordered by timestamp and binds each
 * document, mapped to commt, into a ViewHolder. Posting adds a new document, and the list
 * refreshes through that same listener rather than by a local insert. Listening starts in onCreate
 * and stops in onDestroy. Anonymous sign-in is started in onCreate and finishes asynchronously.
 */
package com.sydetia.mlskinbang;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.jetbrains.annotations.NotNull;

import java.util.Date;

public class comment extends AppCompatActivity {
    private RecyclerView commentRecyclerView;
    /**
     * Created in onCreate and used in onDestroy, so onDestroy assumes onCreate ran.
     */
    private FirestoreRecyclerAdapter<commt, ViewHolder> commentAdapter;


    /**
     * Assigned synchronously inside auth(), so it is non-null once onCreate returns, although
     * getCurrentUser() may still be null until sign-in completes.
     */
    public FirebaseAuth mAuth;

    /**
     * Holds the two text views of one item_comment row so they are looked up once per row rather
     * than on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView username;
        public TextView comment_text;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            username = itemView.findViewById(R.id.username);
            comment_text = itemView.findViewById(R.id.comment_text);

        }

        /**
         * The row shows the raw user id string as the username; no display name is looked up.
         */
        public void bind(commt comment) {
            username.setText(comment.getUserId());
            comment_text.setText(comment.getText());

            Log.e("Name",comment.getText());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        commentRecyclerView = findViewById(R.id.comment_recycler_view);

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // Ascending order puts the oldest comment first. Documents without a "timestamp" field are
        // left out by orderBy.
        Query query = db.collection("commt").orderBy("timestamp", Query.Direction.ASCENDING);

        FirestoreRecyclerOptions<commt> options = new FirestoreRecyclerOptions.Builder<commt>()
                .setQuery(query, commt.class)
                .build();

        // Firestore UI keeps the adapter's item list itself and calls onBindViewHolder with each
        // document already converted to commt.
        commentAdapter = new FirestoreRecyclerAdapter<commt, ViewHolder>(options) {

            @Override
            public @NotNull ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
                Log.e("Binding","Start");
                return new ViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(@NotNull ViewHolder holder, int position, @NotNull commt model) {
                holder.bind(model);
                Log.e("Binding",model.getUserId());
            }
        };

        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        commentRecyclerView.setAdapter(commentAdapter);
        // Without startListening the adapter receives no snapshots and the list stays empty.
        commentAdapter.startListening();

        // Sign-in runs in the background, so taps made before it completes hit the null-user check
        // and do nothing.
        auth();

        Button submitCommentButton = findViewById(R.id.submitCommentButton);
        EditText commentEditText = findViewById(R.id.commentEditText);

        submitCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read as typed; an empty string is posted like any other.
                String text = commentEditText.getText().toString();
                // Returns silently, and keeps the typed text, when there is no signed-in user yet.
                if (mAuth.getCurrentUser() == null) return;
                String userId = mAuth.getCurrentUser().getUid();
                // The timestamp comes from the device clock, so a device with a wrong clock places
                // its comment out of order.
                Date timestamp = new Date();
                Toast.makeText(comment.this, "User ID : " + userId, Toast.LENGTH_SHORT).show();
                commt comment = new commt(text, userId, timestamp);
                // add() creates a document with a generated id. The new comment appears through
                // the snapshot listener, not through this callback.
                db.collection("commt").add(comment)
                        .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                            @Override
                            public void onSuccess(DocumentReference documentReference) {
                                Log.d("TAG", "Comment added with ID: " + documentReference.getId());
                                // The field is cleared only on success, so after a failure the
                                // text stays for another try.
                                commentEditText.setText("");
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Log.w("TAG", "Error adding comment", e);
                                Toast.makeText(comment.this, "Error adding comment", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    @Override
    protected void onDestroy() {
        commentAdapter.stopListening();
        super.onDestroy();
    }

    public void auth() {
        mAuth = FirebaseAuth.getInstance();
        // Each launch calls signInAnonymously again. Completion is delivered only while this
        // activity is active, because the listener is bound to it.
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, task -> {
                    if (task.isSuccessful()) {
                        FirebaseUser firebaseUser = mAuth.getCurrentUser();
                    }
                });
    }
}
