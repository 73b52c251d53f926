/*
 * start resets the counters and shows the first plate. Each press of the button checks the typed
 * answer against PLATE_NUMBERS, and after the last plate showResult replaces the plate with the
 * score; another press starts again. The three arrays are read at the same index, so they must
 * stay the same length. PlateView draws each plate itself, seeding its dots from the number, so a
 * plate looks the same every time it is drawn.
 */
package com.ixvitec.icare.app.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;

import java.util.Random;

/**
 * 色盲检测: a few colour plates, each a number drawn in dots of one hue among dots of another.
 * The user types the number seen on each plate; the first plate can be read by everyone, the
 * others hide their number from red-green colour blindness. At the end the result tells how many
 * were read right.
 */
public class ColorBlindnessTestFragment extends BaseFragment {

    /** Number shown, its colour, the ground's colour. */
    private static final String[] PLATE_NUMBERS = {"12", "8", "29", "5", "74"};
    /**
     * Each colour pairs with the number and the ground colour at the same index.
     */
    private static final int[] FIGURE_COLORS = {0xFFE67E22, 0xFFD0604A, 0xFF8CA54E, 0xFFDA7C4C, 0xFF7FA35A};
    private static final int[] GROUND_COLORS = {0xFF5DADE2, 0xFF8FA84A, 0xFFD8775A, 0xFF9AB25A, 0xFFD66F52};

    private TextView tvIndex, tvResult;
    private EditText edtAnswer;
    private Button btnNext;
    private PlateView plateView;

    /**
     * The plate being answered, counted from 0; it equals the plate count once the result is
     * showing.
     */
    private int index;
    /**
     * Answers that matched exactly during the current run.
     */
    private int correct;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color_blindness_test, container, false);
        tvIndex = (TextView) view.findViewById(R.id.fragment_color_blindness_index_tv);
        tvResult = (TextView) view.findViewById(R.id.fragment_color_blindness_result_tv);
        edtAnswer = (EditText) view.findViewById(R.id.fragment_color_blindness_answer_edt);
        btnNext = (Button) view.findViewById(R.id.fragment_color_blindness_next_btn);
        plateView = new PlateView(getActivity());
        ((FrameLayout) view.findViewById(R.id.fragment_color_blindness_plate_layout)).addView(plateView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        // Called before the view is returned, so the first plate is set before the fragment shows.
        start();
        return view;
    }

    private void start() {
        index = 0;
        correct = 0;
        tvResult.setVisibility(View.GONE);
        edtAnswer.setVisibility(View.VISIBLE);
        plateView.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.action_next);
        showPlate();
    }

    private void showPlate() {
        // Shown counting from 1: for example, index 0 with 5 plates passes 1 and 5 to the format
        // string.
        tvIndex.setText(getString(R.string.color_plate_index, index + 1, PLATE_NUMBERS.length));
        edtAnswer.setText(null);
        plateView.setPlate(PLATE_NUMBERS[index], FIGURE_COLORS[index], GROUND_COLORS[index]);
    }

    private void next() {
        // index only reaches the plate count after the result is shown, so a press at that point
        // restarts the test.
        if (index >= PLATE_NUMBERS.length) {
            start();
            return;
        }
        String answer = edtAnswer.getText().toString().trim();
        // A blank answer does not count as wrong; the same plate stays and a toast asks for an
        // answer.
        if (TextUtils.isEmpty(answer)) {
            showShortToast(getString(R.string.color_plate_empty));
            return;
        }
        // Compared as text after trimming, so " 012 " becomes "012" and does not match "12".
        if (answer.equals(PLATE_NUMBERS[index])) {
            correct++;
        }
        index++;
        if (index < PLATE_NUMBERS.length) {
            showPlate();
        } else {
            showResult();
        }
    }

    private void showResult() {
        tvIndex.setText(R.string.color_plate_result_title);
        edtAnswer.setVisibility(View.GONE);
        plateView.setVisibility(View.GONE);
        // Only a full score counts as normal; a single miss, such as 4 of 5, gives the weak
        // verdict.
        String verdict = getString(correct == PLATE_NUMBERS.length ? R.string.color_plate_normal : R.string.color_plate_weak);
        tvResult.setText(getString(R.string.color_plate_score, correct, PLATE_NUMBERS.length) + "\n" + verdict);
        tvResult.setVisibility(View.VISIBLE);
        btnNext.setText(R.string.action_test_again);
    }

    private void showShortToast(String message) {
        com.ixvitec.icare.app.util.ToastUtil.showShortMessage(getActivity(), message);
    }

    /**
     * A round plate of dots; the dots that fall on the number (drawn as seven-segment digits) take
     * the figure colour, the rest the ground colour, each a little lighter or darker.
     */
    static class PlateView extends View {
        private static final int DOTS = 4500;
        /** Segments a..g of each digit, as bits 0..6. */
        private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private String number = "";
        private int figureColor, groundColor;

        PlateView(Context context) {
            super(context);
        }

        void setPlate(String number, int figureColor, int groundColor) {
            this.number = number;
            this.figureColor = figureColor;
            this.groundColor = groundColor;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float size = Math.min(getWidth(), getHeight());
            // Before layout the size is 0, and nothing is drawn.
            if (size <= 0) {
                return;
            }
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = size / 2f;
            // Seeding with the number places every dot in the same spot on each redraw, so the
            // plate does not change between draws.
            Random random = new Random(number.hashCode());
            // The dot radius scales with the plate: a 520-pixel plate has r 260 and dots of 5
            // before the random factor.
            float dot = r / 52f;
            for (int i = 0; i < DOTS; i++) {
                // A point in the square around the plate; points outside the circle are skipped
                // below, so fewer than DOTS dots are drawn.
                float x = (random.nextFloat() * 2 - 1) * r, y = (random.nextFloat() * 2 - 1) * r;
                // Shrinks the circle by one base dot radius so that dots keep inside the rim.
                if (x * x + y * y > (r - dot) * (r - dot)) {
                    continue;
                }
                int base = onNumber(x / r, y / r) ? figureColor : groundColor;
                // Each dot's channels are scaled by a factor from 0.8 to 1.2.
                paint.setColor(shade(base, 0.8f + random.nextFloat() * 0.4f));
                canvas.drawCircle(cx + x, cy + y, dot * (0.6f + random.nextFloat() * 0.6f), paint);
            }
        }

        /** Whether a point of the plate (-1..1 each way) lies on one of the number's digits. */
        private boolean onNumber(float x, float y) {
            int n = number.length();
            float digitWidth = 0.45f, gap = 0.22f, height = 1.0f, stroke = 0.15f;
            // Centres the digits: two digits span 2*0.45+0.22 = 1.12, so the first starts at x
            // -0.56.
            float left = -(n * digitWidth + (n - 1) * gap) / 2f;
            for (int i = 0; i < n; i++) {
                // The point relative to the digit's top-left corner; digits run from y -0.5 to
                // 0.5, so dy is 0 at the top.
                float dx = x - (left + i * (digitWidth + gap)), dy = y + height / 2f;
                // The character's offset from '0' picks its entry in the table.
                int bits = SEGMENTS[number.charAt(i) - '0'];
                float half = height / 2f;
                // Each bit tests one bar. Horizontal bars span the full digit width and one stroke
                // in height; side bars are one stroke wide and half the height; bit 64 is the
                // middle bar, centred on half.
                if (((bits & 1) != 0 && in(dx, dy, 0, 0, digitWidth, stroke))
                        || ((bits & 2) != 0 && in(dx, dy, digitWidth - stroke, 0, digitWidth, half))
                        || ((bits & 4) != 0 && in(dx, dy, digitWidth - stroke, half, digitWidth, height))
                        || ((bits & 8) != 0 && in(dx, dy, 0, height - stroke, digitWidth, height))
                        || ((bits & 16) != 0 && in(dx, dy, 0, half, stroke, height))
                        || ((bits & 32) != 0 && in(dx, dy, 0, 0, stroke, half))
                        || ((bits & 64) != 0 && in(dx, dy, 0, half - stroke / 2, digitWidth, half + stroke / 2))) {
                    return true;
                }
            }
            return false;
        }

        private static boolean in(float x, float y, float l, float t, float r, float b) {
            return x >= l && x <= r && y >= t && y <= b;
        }

        private static int shade(int color, float f) {
            // Brightened channels are clamped at 255, and Color.rgb makes the result opaque.
            return Color.rgb(Math.min(255, (int) (Color.red(color) * f)), Math.min(255, (int) (Color.green(color) * f)),
                    Math.min(255, (int) (Color.blue(color) * f)));
        }
    }
}
