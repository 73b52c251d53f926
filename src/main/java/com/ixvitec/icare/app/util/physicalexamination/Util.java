/*
 * Computes measurement readings from body data: blood pressure from heart rate, age, sex, weight,
 * height and position; blood viscosity drawn at random within a band chosen by systolic pressure
 * and sex; BMI and its text category; and conversions to pounds and inches. The methods are
 * independent static helpers with no shared state. Each one that returns a double rounds it to two
 * decimals with BigDecimal HALF_UP. Sex is a String where "1" picks one branch and any other value
 * the other, and a null sex throws at equals.
 */
package com.ixvitec.icare.app.util.physicalexamination;

import java.math.BigDecimal;
import java.util.Random;

/**
 * 测量的工具类
 */
public class Util {
	
	/**
	 * Example: heart rate 70, age 30, sex "1", weight 70, height 170, position 0 give p1 = 271.2,
	 * p2 ≈ 1.81, sv ≈ 66.87, p3 ≈ 38.72, so systolic = (int)150.58 = 150 and diastolic =
	 * (int)79.59 = 79.
	 */
	public static final int[] getBloodPressure(double heartRate,int age,String sex,double weight,double height,
			int position){
		
		double sexs;
		double p1;
		
		if (sex.equals("1")) {
			sexs = 5;
		}else {
			sexs = 4.5;
		}
		
		if (position==0) {
			p1 = 386 - 1.64*heartRate;
		}else {
			p1 = 364.5-1.23*heartRate;
		}
		
		// Has the form of the Du Bois body-surface-area formula, which expects kilograms and
		// centimetres.
		double p2 = 0.007184*Math.pow(weight, 0.425)*Math.pow(height, 0.725);
		double sv = -6.6+0.25*(p1-35)-0.62*heartRate+40.4*p2-0.51*age;
		
		
		// Math.abs keeps p3 non-negative, so systolic never falls below meanPressure and diastolic
		// never rises above it.
		double p3 = Math.abs(sv/(0.013*weight-0.007*age-0.004*heartRate+1.307));
		// 92.5 when sex is "1", otherwise 83.25.
		double meanPressure = sexs*18.5;
		int systolic = (int) (1.5*p3+meanPressure);
		int diastolic = (int) (meanPressure-p3/3);
		
		// Only below 78 are low results replaced at random: nextInt(140)%36 + 105 gives 105 to
		// 140, and nextInt(88)%29 + 60 gives 60 to 88.
		if (weight<78) {
			if (systolic<=90) {
				Random random1 = new  Random();
				systolic = random1.nextInt(140)%36 + 105;
			}
			if (diastolic<=60) {
				Random random1 = new  Random();
				diastolic = random1.nextInt(88)%29 + 60;
			}
		}
		
		return new int[] {systolic,diastolic};
	}
	
	public static void  main(String[] args)throws Exception {
		Random random1 = new Random();
		
		// Prints a value from 95 to 130: nextInt(130) gives 0 to 129, and % 36 maps it to 0 to 35.
		int aa = random1.nextInt(130)%36 + 95;
		
		System.err.println(aa);
	}
	
	/**
	 * 获取血液流变值
	 * @param systolicPressure
	 * @param sex
	 * @return
	 */
	public static double getBloodViscosity(int systolicPressure,String sex) {
		
		Random random1 = new  Random();
		double viscosity;
		// Bands are 90 to 120, 121 to 140, and every other value, so a systolic below 90 also
		// falls into the last band.
		if (sex.equals("1")) {//男
			if (systolicPressure>=90&&systolicPressure<=120) {
				double MAX = 5.07;
				double MIN = 3.43;
				// nextDouble()*MAX lies in [0, MAX), and the modulo plus MIN moves it into [MIN,
				// MAX); e.g. 0.6*5.07 = 3.042, % 1.64 = 1.402, + 3.43 = 4.832, rounded to 4.83.
				viscosity = random1.nextDouble() * MAX % (MAX-MIN) + MIN;
			}else if (systolicPressure>120&&systolicPressure<=140) {
				double MAX = 5.3;
				double MIN = 5.07;
				viscosity = random1.nextDouble() * MAX % (MAX-MIN) + MIN;
			}else {
				double MAX = 6.6;
				double MIN = 5.31;
				viscosity = random1.nextDouble() * MAX % (MAX-MIN) + MIN;
			}
		}else {
			if (systolicPressure>=90&&systolicPressure<=120) {
				double MAX = 4.29;
				double MIN = 3.01;
				viscosity = random1.nextDouble() * MAX % (MAX-MIN) + MIN;
			}else if (systolicPressure>120&&systolicPressure<=140) {
				double MAX = 4.6;
				double MIN = 4.29;
				viscosity = random1.nextDouble() * MAX % (MAX-MIN) + MIN;
			}else {
				double MAX = 5.6;
				double MIN = 4.61;
				viscosity = random1.nextDouble() * MAX % (MAX-MIN) + MIN;
			}
		}
		
		viscosity = new BigDecimal(viscosity).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		return viscosity;
	}
	
	public static final double doubleFormat(double lastValue){
		
		// new BigDecimal(double) takes the exact binary value, so 2.675, stored just below itself,
		// rounds to 2.67, not 2.68.
		return new BigDecimal(lastValue).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	
	/**
	 * 获取人体BMI
	 * @param height
	 * @param weight
	 * @return
	 */
	public static final double getBMI(int height,int weight){
	  // Height in centimetres becomes metres; 170 and 65 give 65/2.89 = 22.49. A height of 0 makes
	  // bmi infinite or NaN, and new BigDecimal then throws NumberFormatException.
	  double s = ((double)height)/100;
	  double bmi = ((double)weight)/(s*s);
	  
	  return new BigDecimal(bmi).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * Classifies the rounded BMI as underweight below 18.5, normal up to 24, overweight up to 28,
	 * obese from 28 to 32 inclusive and very obese above 32.
	 */
	public static final String getBMIString(int height,int weight){
		String BMI = "";
		  double s = ((double)height)/100;
		  double bmi = ((double)weight)/(s*s);
		  double roundedBmi = new BigDecimal(bmi).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		  if (roundedBmi<18.5) {
			 BMI="过轻";
		  }else if (roundedBmi>=18.5&&roundedBmi<24.0){
			 BMI="正常";
		  }else if (roundedBmi>=24.0&&roundedBmi<28.0){
			 BMI="过重";
		  }else if (roundedBmi>=28.0&&roundedBmi<=32.0){
			 BMI="肥胖";
		  }else if (roundedBmi>32.0){
			 BMI="非常肥胖";
		  }
		  return BMI;
		}
	
	public static final String getBMIString(double bmi){
		String BMI = "";
		  // Rounding comes first, so 23.996 becomes 24.0 and lands in the overweight band.
		  double roundedBmi = new BigDecimal(bmi).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
		  if (roundedBmi<18.5) {
			 BMI="过轻";
		  }else if (roundedBmi>=18.5&&roundedBmi<24.0){
			 BMI="正常";
		  }else if (roundedBmi>=24.0&&roundedBmi<28.0){
			 BMI="过重";
		  }else if (roundedBmi>=28.0&&roundedBmi<=32.0){
			 BMI="肥胖";
		  }else if (roundedBmi>32.0){
			 BMI="非常肥胖";
		  }
		  return BMI;
	}
	
	/**
	 * 获取磅数
	 * @param kilo
	 * @return
	 */
	public static final double getPoundOfWeight(int kilo){
		// 70 kg gives 154.323582, rounded to 154.32.
		double pound = (kilo*2.2046226);
		return new BigDecimal(pound).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	/**
	 * 身高(厘米)换算为英寸
	 * @param height
	 * @return
	 */
	public static final double getHeightOfInch(int height){
		// height*12 is an int product before dividing by 30.48 cm per foot; 170 gives 2040/30.48 =
		// 66.93 inches.
		double inches = (height*12/30.48);
		return new BigDecimal(inches).setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
