/*
 * Lucky-draw screen that spends a ticket for a weighted random prize. On open it asks appwrite to
 * fetch all counts into the content view. Each tap reads the ticket count from the screen and, if
 * it is positive, calls reduceTicketDraw. Only a TRUE result picks a prize through
 * getRandomItemWithProbability, shows it, and calls getReward with the prize kind and amount. The
 * appwrite calls are Kotlin suspend functions called from Java with hand-made Continuation
 * objects. Their results may arrive off the main thread, so every UI update inside them goes
 * through runOnUiThread.
 */
package com.sydetia.mlskinbang;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class diamondGift extends AppCompatActivity {
    /**
     * Refilled from the on-screen text at the start of each tap, so they hold a snapshot of what
     * was shown, not a value loaded separately.
     */
    int dia_count =0,dia_tic_count=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diamond_gift);

        View contentView = findViewById(android.R.id.content);

        // Retrieve all data and count
        appwrite appwrite = new appwrite();
        try {
            // The Continuation is how Java calls a Kotlin suspend function. EmptyCoroutineContext
            // adds no dispatcher, so resumeWith runs on whatever thread the suspended work
            // finishes on. The result here is only logged.
            appwrite.getAllCount(this, contentView, new Continuation<Unit>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    Log.e("Most","Enter");
                }
            });
        } catch (Exception e) {
            // A synchronous failure is printed and the screen still opens with whatever the count
            // views show.
            e.printStackTrace();
        }

        // Views showing the counts
        TextView txt_dia_count = findViewById(R.id.txt_dia_count);
        TextView txt_dia_count_2 = findViewById(R.id.txt_dia_count_2);
        TextView txt_dia_tic_count = findViewById(R.id.txt_diamond_tic_count);


        // Create a list of items
        List<String> items = new ArrayList<>();
        items.add("Diamond 100");
        items.add("Diamond 5");
        items.add("Diamond 1");
        items.add("Ticket 5");
        items.add("Ticket 30");
        items.add("Thanks You");

        // Create a list of probabilities
        List<Double> probabilities = new ArrayList<>();
        probabilities.add(0.001);
        probabilities.add(0.01);
        probabilities.add(0.03);
        probabilities.add(0.05);
        probabilities.add(0.03);
        probabilities.add(0.879);

        LinearLayout draw = findViewById(R.id.draw);
        TextView txt_reward = findViewById(R.id.txt_reward);
        draw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // parseInt throws NumberFormatException if a view's text is not a plain integer,
                // for example while the counts have not been written yet.
                dia_count = Integer.parseInt(txt_dia_count.getText().toString());
                dia_tic_count = Integer.parseInt(txt_dia_tic_count.getText().toString());
                // This local check only avoids a needless call; reduceTicketDraw's result decides
                // whether the draw happens.
                if( dia_tic_count>0 ){
                    try {
                        appwrite.reduceTicketDraw( getApplicationContext(), new Continuation<Boolean>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                                return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(@NonNull Object o) {
                                Log.e("Most","Enter");
                                // Only an exact Boolean.TRUE counts as a spent ticket. Anything
                                // else, including a wrapped failure result, falls through to the
                                // not-enough-ticket message.
                                if( Boolean.TRUE.equals(o) ){
                                    // Get a random item from the list of items based on the probabilities
                                    String randomItem = getRandomItemWithProbability(items, probabilities);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            txt_reward.setText(randomItem);
                                        }
                                    });


                                    if( randomItem.contains("Diamond") ){
                                        // "Diamond 100".split(" ") gives ["Diamond", "100"], so
                                        // rewardValue[1] parses to 100.
                                        String[] rewardValue =  randomItem.split(" ");
                                        try {
                                            appwrite.getReward(getApplicationContext(), "Diamond", Integer.valueOf(rewardValue[1]), new Continuation<Boolean>() {
                                                @NonNull
                                                @Override
                                                public CoroutineContext getContext() {
                                                    return EmptyCoroutineContext.INSTANCE;
                                                }

                                                @Override
                                                public void resumeWith(@NonNull Object o) {
                                                    Log.e("Most","Enter");
                                                    // The toast appears only on a TRUE result; any other
                                                    // outcome of getReward is silent.
                                                    if( Boolean.TRUE.equals(o) ){
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(diamondGift.this, "Diamond Reward", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                          e.printStackTrace();
                                        }
                                    } else if( randomItem.contains("Ticket") ){
                                        String[] rewardValue =  randomItem.split(" ");
                                        try {
                                            appwrite.getReward(getApplicationContext(), "Ticket", Integer.valueOf(rewardValue[1]), new Continuation<Boolean>() {
                                                @NonNull
                                                @Override
                                                public CoroutineContext getContext() {
                                                    return EmptyCoroutineContext.INSTANCE;
                                                }

                                                @Override
                                                public void resumeWith(@NonNull Object o) {
                                                    Log.e("Most","Enter");
                                                    if( Boolean.TRUE.equals(o) ){
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(diamondGift.this, "Ticket Reward", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Reached when the deduction did not return TRUE, even though
                                    // the screen showed at least one ticket.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(diamondGift.this, "Sorry! Not enough ticket!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(diamondGift.this, "Sorry! Not enough ticket!", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // Function to get a random item based on the probability
    public static <T> T getRandomItemWithProbability(List<T> items, List<Double> probabilities) {
        if (items.size() != probabilities.size()) {
            throw new IllegalArgumentException("The size of the items list must be equal to the size of the probabilities list.");
        }

        // Summing with a stream takes one pass over the weights; the loop below walks them again
        // in the same order.
        double totalProbability = probabilities.stream().mapToDouble(Double::doubleValue).sum();

        if (Math.abs(totalProbability - 1.0) > 1e-6) {
            throw new IllegalArgumentException("The sum of the probabilities must be equal to 1.");
        }

        Random random = new Random();
        // nextDouble is in [0, 1). The first item whose running total exceeds it wins. Example:
        // 0.02 passes 0.001 and 0.011 and stops at 0.041, giving "Diamond 1"; any value from 0.121
        // up gives "Thanks You".
        double randomValue = random.nextDouble();
        double sum = 0.0;

        for (int i = 0; i < items.size(); i++) {
            sum += probabilities.get(i);
            if (randomValue < sum) {
                return items.get(i);
            }
        }

        // This should never happen
        throw new RuntimeException("Failed to get a random item. This should never happen.");
    }
}
