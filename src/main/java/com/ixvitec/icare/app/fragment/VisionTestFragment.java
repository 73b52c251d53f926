/*
 * Runs an adaptive vision test with a tumbling "E": the user taps the direction the E points, and
 * the answers move a level between 1 and 13. Each level maps to a logarithmic value from 4.0 to
 * 5.2 and to a decimal acuity from 0.1 to 1.5. playAnim shrinks the E for the current level and
 * rotates it by a random number of quarter turns. It also updates mDirect, so test can compare
 * each tap with it. Per-level counts of correct and wrong taps decide when to move up, move down
 * or stop. showResult then converts the level to acuity and a myopia estimate and opens the result
 * screen. It also resets the test to level 4. A ruler lets the user jump to a level directly.
 */
package com.ixvitec.icare.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitec.icare.app.R;
import com.ixvitec.icare.app.activity.VisualTestResultActivity;
import com.ixvitec.icare.app.util.DbUtils;
import com.ixvitec.icare.app.util.physicalexamination.entity.Exam;
import com.ixvitec.icare.app.widget.ruler.RulerView;

import java.util.HashMap;
import java.util.Random;

public class VisionTestFragment extends BaseFragment {
    /**
     * Wrong taps needed at one level before the test steps down or stops.
     */
    private static final int MAX_ERROR_TIME = 3;
    /**
     * Correct taps at one level needed to pass it and move up.
     */
    private static final int MAX_CONTINUOUS_CORRECT = 3;
    /**
     * Levels run from MIN_VALUE to MAX_VALUE; both maps and getScale cover exactly this range.
     */
    private static final int MAX_VALUE = 13;
    private static final int MIN_VALUE = 1;
    /**
     * Keyed by the logarithmic value as a Double, for example 4.3 → 0.2; lookups only hit when the
     * key parses to exactly the same double.
     */
    private HashMap<Double, Double> visionMap = new HashMap<Double, Double>();
    /**
     * Level → logarithmic value as text, for example 4 → "4.3"; updateUI parses it back to look up
     * visionMap.
     */
    private HashMap<Integer, String> visionLevelMap = new HashMap<Integer, String>();
    /**
     * Starts at level 4 (4.3, decimal 0.2); showResult resets to it after each result.
     */
    private int level = 4;// 起始值
    private ImageView ivE;
    private TextView tvCurrentVision;
    private RulerView rulerView;
    /**
     * Cumulative rotation end angle; each rotation starts here, so the E keeps its orientation
     * between draws.
     */
    private float mLastToDegrees = 0;
    /**
     * The result screen receives these values; both stay at their defaults until showResult sets
     * them.
     */
    private String vision = "1.0";
    private String myopia = "0";
    private static final int DIRECT_UP = 0;
    private static final int DIRECT_RIGHT = 1;
    private static final int DIRECT_DOWN = 2;
    private static final int DIRECT_LEFT = 3;
    /**
     * Compared with the tapped direction in test; playAnim keeps it in 0..3 after each rotation.
     */
    private int mDirect = DIRECT_RIGHT;// "E"向哪个方向
    private Button btnUp, btnLeft, btnRight, btnDown;
    /**
     * Quarter-turn count of the last rotation, not a direction; playAnim uses it to steer the next
     * random draw.
     */
    private int previous = DIRECT_RIGHT;
    private float from = 1;
    /**
     * Per-level counts keyed by level; a missing key means no taps at that level yet.
     */
    private HashMap<Integer, Integer> resultCorrect = new HashMap<Integer, Integer>();
    private HashMap<Integer, Integer> resultError = new HashMap<Integer, Integer>();
    /**
     * When true, the result screen is opened with finish and onBackPressed saves the exam first.
     */
    private boolean needReport = false;
    private Exam exam;
    private LinearLayout layoutResult;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 起始值 4.3 (level 4)
        rulerView.setValue(Float.valueOf("4.3"), Float.valueOf("4.0"), Float.valueOf("5.2"), 0.1f);
        // Must fill the maps before the ruler listener or updateUI looks anything up.
        initVisionData();
        rulerView.setOnValueChangeListener(new RulerView.OnValueChangeListener() {

            @Override
            public void onValueChange(float value) {
                try {
                    // The float goes through String.valueOf and back to a double so that 4.3f
                    // becomes the key 4.3; a value with no key makes the unboxing throw, the catch
                    // swallows it, and level is left unchanged.
                    level = getLevel(visionMap.get(Double.parseDouble(String.valueOf(value))));
                    playAnim();
                    tvCurrentVision.setText("视力 " + String.valueOf(value) + "("
                            + String.valueOf(visionMap.get(Double.parseDouble(String.valueOf(value)))) + ")");
                } catch (Exception e) {
                }
            }
        });
        btnUp.setOnClickListener(onClickListener);
        btnLeft.setOnClickListener(onClickListener);
        btnRight.setOnClickListener(onClickListener);
        btnDown.setOnClickListener(onClickListener);
        // First draw of the E at the starting level.
        this.playAnim();
    }

    // 单对数视力表
    // 11、12、13对应5.0、5.1、5.2
    // 1、2、3、4、5对应4.0、4.1、4.2、4.3、4.4
    private final void initVisionData() {
        visionMap.put(5.2, 1.5);
        visionMap.put(5.1, 1.2);
        visionMap.put(5.0, 1.0);
        visionMap.put(4.9, 0.8);
        visionMap.put(4.8, 0.6);
        visionMap.put(4.7, 0.5);
        visionMap.put(4.6, 0.4);
        visionMap.put(4.5, 0.3);
        visionMap.put(4.4, 0.25);
        visionMap.put(4.3, 0.2);
        visionMap.put(4.2, 0.15);
        visionMap.put(4.1, 0.12);
        visionMap.put(4.0, 0.1);
        visionLevelMap.put(1, "4.0");
        visionLevelMap.put(2, "4.1");
        visionLevelMap.put(3, "4.2");
        visionLevelMap.put(4, "4.3");
        visionLevelMap.put(5, "4.4");
        visionLevelMap.put(6, "4.5");
        visionLevelMap.put(7, "4.6");
        visionLevelMap.put(8, "4.7");
        visionLevelMap.put(9, "4.8");
        visionLevelMap.put(10, "4.9");
        visionLevelMap.put(11, "5.0");
        visionLevelMap.put(12, "5.1");
        visionLevelMap.put(13, "5.2");
    }
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.fragment_vision_test_up_btn:
                   test(DIRECT_UP);
                   break;
                case R.id.fragment_vision_test_left_btn:
                    test(DIRECT_LEFT);
                    break;
                case R.id.fragment_vision_test_right_btn:
                    test(DIRECT_RIGHT);
                    break;
                case R.id.fragment_vision_test_down_btn:
                    test(DIRECT_DOWN);
                    break;
                default:
                    break;
            }
        }
    };

    // 错误 了3次 跳出测试
    // 连续正确3次 往上跳一级(level+1)
    // 初始 level 为4
    private final void test(int direct) {
        // Wrong tap: the E currently points elsewhere than the tapped direction.
        if (mDirect != direct) {
            // Reached only when this level already has three or more errors, which means on the
            // fourth wrong tap, since the first three each just count and redraw.
            if (resultError.get(level) != null && resultError.get(level) >= MAX_ERROR_TIME) {
                // 错误次数超过3次
                if (resultCorrect.get(level) != null && resultCorrect.get(level) >= MAX_CONTINUOUS_CORRECT) {
                    // 连续多次正确，显示结果
                    showResult(level);
                } else {
                    // 向上跳一级
                    previousLevel();
                }
            } else {
                // 错误
                // 点击时，先清空 连续点击的正确次数
                resultCorrect.put(level, 0);
                // 记录错误次数
                if (resultError.get(level) == null) {
                    // Each wrong tap that does not end the level redraws the E in a new random
                    // direction.
                    resultError.put(level, 1);
                    playAnim();
                } else {
                    resultError.put(level, resultError.get(level) + 1);
                    playAnim();
                }
            }
        } else {
            // 正确
            if (resultCorrect.get(level) == null) {
                // 记录正确次数
                resultCorrect.put(level, 1);
                playAnim();
            } else {
                // Example at level 4: the first correct tap sets 1, the second sets 2, and the
                // third sees 2 ≥ 2, stores 3, clears errors and moves to level 5.
                if (resultCorrect.get(level) >= (MAX_CONTINUOUS_CORRECT - 1)) {
                    // 上面为 -1次，该逻辑是前几次都正确，只有这次点击正确时，才跳控制
                    resultCorrect.put(level, resultCorrect.get(level) + 1);
                    // Errors count across correct taps at a level; only passing the level resets
                    // them here.
                    resultError.put(level, 0);
                    nextLevel();
                } else {
                    // 累计正确次数
                    resultCorrect.put(level, resultCorrect.get(level) + 1);
                    playAnim();
                }
            }
        }
    }

    /**
     * Called on repeated failure; it stops at the bottom level or at a lower level already passed,
     * and otherwise steps down one level.
     */
    private void previousLevel() {
        if (level == MIN_VALUE) {
            // 已是最低级别，取最低级别
            showResult(level);
        } else if (resultCorrect.get(level - 1) != null && resultCorrect.get(level - 1) >= MAX_CONTINUOUS_CORRECT) {
            // 上一层已经通过了测试，取上一层的级别
            showResult(level - 1);
        } else {
            // 否则显示向上一级
            level--;
            updateUI();
        }
    }

    /**
     * Called on passing; it stops at the top level, and otherwise steps up one level and redraws.
     */
    private void nextLevel() {
        if (level == MAX_VALUE) {
            // 显示结果
            showResult(level);
        } else {
            // 向下一级
            level++;
            updateUI();
        }
    }

    private void updateUI() {
        // Shows the logarithmic value with its decimal, for example level 4 → "视力 4.3(0.2)".
        tvCurrentVision.setText("视力 " + String.valueOf(visionLevelMap.get(level)) + "("
                + String.valueOf(visionMap.get(Double.parseDouble(String.valueOf(visionLevelMap.get(level))))) + ")");
        // Moves the ruler to match the current level, keeping the same range and step as at start.
        rulerView.setValue(Float.valueOf(visionLevelMap.get(level)), Float.valueOf("4.0"), Float.valueOf("5.2"), 0.1f);
        playAnim();
    }

    /**
     * Scale of the E per level, shrinking as the level rises; any level outside 1..13 keeps 1.
     */
    private float getScale() {
        float scale = 1;
        if (level == 1) {
            scale = 0.8f;
        } else if (level == 2) {
            scale = 0.6f;
        } else if (level == 3) {
            scale = 0.5f;
        } else if (level == 4) {
            scale = 0.45f;
        } else if (level == 5) {
            scale = 0.4f;
        } else if (level == 6) {
            scale = 0.35f;
        } else if (level == 7) {
            scale = 0.25f;
        } else if (level == 8) {
            scale = 0.11f;
        } else if (level == 9) {
            scale = 0.056f;
        } else if (level == 10) {
            scale = 0.034f;
        } else if (level == 11) {
            scale = 0.029f;
        } else if (level == 12) {
            scale = 0.023f;
        } else if (level == 13) {
            scale = 0.016f;
        }
        return scale;
    }

    private void playAnim() {
        // The scale is also kept in the from field.
        from = getScale();
        AnimationSet set = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(from, from, from, from, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Zero duration makes the scale and rotation take effect at once rather than animate.
        scaleAnimation.setDuration(0);
        set.addAnimation(scaleAnimation);
        Random random = new Random();
        // rd is the number of clockwise quarter turns to add, from 0 to 3.
        int rd = random.nextInt(4);
        // When the draw equals the last one, 3 may drop to 2, 0 may rise to 1, and 1 or 2 becomes
        // one less than previous.
        if (previous == rd) {
            if (rd == 3) {
                rd = rd - random.nextInt(2);
            } else if (rd == 0) {
                rd = rd + random.nextInt(2);
            } else {
                rd = previous - 1;
            }
        }
        float fromDegrees = mLastToDegrees;
        // Example: from 270 with rd 2 the E turns to 450 degrees, so the angle keeps growing
        // across draws.
        mLastToDegrees = fromDegrees + rd * 90;
        float toDegrees = mLastToDegrees;
        previous = rd;
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        set.addAnimation(rotate);
        set.setDuration(0);
        // Keeps the final transform so the E stays shown at this scale and orientation.
        set.setFillAfter(true);
        ivE.startAnimation(set);
        // Example: mDirect 1 (right) plus rd 2 gives 3, then 7 after adding 4, then 3 (left) after
        // the modulo.
        mDirect += rd;
        if (mDirect < 4) {
            mDirect += 4;
        }
        mDirect = mDirect % 4;
    }

    /**
     * 显示结果
     */
    private void showResult(int level) {
        // Uses the same level-to-decimal mapping as visionMap; a level outside 1..13 leaves vision
        // unchanged.
        switch (level) {
            case 1:
                this.vision = "0.1";
                break;
            case 2:
                this.vision = "0.12";
                break;
            case 3:
                this.vision = "0.15";
                break;
            case 4:
                this.vision = "0.2";
                break;
            case 5:
                this.vision = "0.25";
                break;
            case 6:
                this.vision = "0.3";
                break;
            case 7:
                this.vision = "0.4";
                break;
            case 8:
                this.vision = "0.5";
                break;
            case 9:
                this.vision = "0.6";
                break;
            case 10:
                this.vision = "0.8";
                break;
            case 11:
                this.vision = "1.0";
                break;
            case 12:
                this.vision = "1.2";
                break;
            case 13:
                this.vision = "1.5";
                break;
            default:
                break;
        }
        // Must follow the vision switch, because myopia is derived from the vision just set.
        getMyopia();
        // Resets level and counts so the next run starts fresh at level 4, and updateUI moves the
        // ruler back to 4.3.
        this.level = 4;
        this.resultCorrect.clear();
        this.resultError.clear();
        updateUI();
        Bundle bundle = new Bundle();
        bundle.putString("vision", vision);
        bundle.putString("myopia", myopia);
        bundle.putBoolean("need.report", needReport);
        bundle.putSerializable("exam", exam);
        // startActivityWithFinish and startActivityWithoutFinish are chosen by needReport; both
        // get the same bundle.
        if (needReport) {
            this.startActivityWithFinish(getActivity(), VisualTestResultActivity.class, bundle);
        } else {
            this.startActivityWithoutFinish(getActivity(), VisualTestResultActivity.class, bundle);
        }
    }

    /**
     * Read when a result is shown and on back press.
     */
    public void setNeedReport(boolean needReport) {
        this.needReport = needReport;
    }

    public void setExam(Exam exam) {
        this.exam = exam;
    }

    // 0.1	650度
    // 0.12	550度-600度
    // 0.15	500度
    // 0.2	450度
    // 0.25	400度
    // 0.3	300度-350度
    // 0.4	250度
    // 0.5	200度
    // 0.6	150度
    // 0.8	100度
    // 1.0	50度以下
    private final void getMyopia() {
        // Matches the decimal text exactly as showResult writes it.
        if (vision.equals("0.1")) {
            myopia = "650";
        } else if (vision.equals("0.12")) {
            myopia = "550-600";
        } else if (vision.equals("0.15")) {
            myopia = "500";
        } else if (vision.equals("0.2")) {
            myopia = "450";
        } else if (vision.equals("0.25")) {
            myopia = "400";
        } else if (vision.equals("0.3")) {
            myopia = "300-350";
        } else if (vision.equals("0.4")) {
            myopia = "250";
        } else if (vision.equals("0.5")) {
            myopia = "200";
        } else if (vision.equals("0.6")) {
            myopia = "150";
        } else if (vision.equals("0.8")) {
            myopia = "100";
        }else{
            myopia="0";
        }
    }
    // 1	4.0		0.1
    // 2	4.1		0.12
    // 3	4.2		0.15
    // 4	4.3		0.2
    // 5	4.4		0.25
    // 6	4.5		0.3
    // 7	4.6		0.4
    // 8	4.7		0.5
    // 9	4.8		0.6
    // 10	4.9		0.8
    // 11	5.0		1.0
    // 12	5.1		1.2
    // 13	5.2		1.5

    private final int getLevel(double vision) {
        // Any value not matched below returns level 1.
        int level = 1;
        // Exact double equality works only because the callers pass values taken from visionMap,
        // which holds the same literals.
        if (vision == 0.1) {
            level = 1;
        } else if (vision == 0.12) {
            level = 2;
        } else if (vision == 0.15) {
            level = 3;
        } else if (vision == 0.2) {
            level = 4;
        } else if (vision == 0.25) {
            level = 5;
        } else if (vision == 0.3) {
            level = 6;
        } else if (vision == 0.4) {
            level = 7;
        } else if (vision == 0.5) {
            level = 8;
        } else if (vision == 0.6) {
            level = 9;
        } else if (vision == 0.8) {
            level = 10;
        } else if (vision == 1.0) {
            level = 11;
        } else if (vision == 1.2) {
            level = 12;
        } else if (vision == 1.5) {
            level = 13;
        }
        return level;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; onActivityCreated relies on these views being found here
        // first.
        View view = inflater.inflate(R.layout.fragment_vision_test,null);
        ivE =(ImageView)view.findViewById(R.id.fragment_vision_test_e_iv);
        tvCurrentVision=(TextView)view.findViewById(R.id.fragment_vision_test_vision_tv);
        rulerView=(RulerView)view.findViewById(R.id.fragment_vision_test_ruler);
        btnUp=(Button)view.findViewById(R.id.fragment_vision_test_up_btn);
        btnLeft=(Button)view.findViewById(R.id.fragment_vision_test_left_btn);
        btnRight=(Button)view.findViewById(R.id.fragment_vision_test_right_btn);
        btnDown=(Button)view.findViewById(R.id.fragment_vision_test_down_btn);
        return view;
    }

    /**
     * With a report pending, the exam is saved as unfinished at step 2 before the activity
     * finishes; otherwise the activity just finishes.
     */
    public void onBackPressed(){
        if (needReport) {
            exam.setReport(false);
            exam.setFinish(false);
            exam.setStep(2);
            DbUtils.insert(exam);
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
}
