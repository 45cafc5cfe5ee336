/*
 * Immutable personal profile built from six ints; sex uses 1 and 0, and no field is range-checked.
 */
package com.evmero.protocol.model.datas;

/**
 * 个人信息：性别（1 男、0 女）、身高（cm）、体重（kg）、年龄、目标步数与目标睡眠（分钟）
 */
public class PersonInfoData {
    private final int sex;
    private final int height;
    private final int weight;
    private final int age;
    /**
     * Step goal is a plain count, for example 8000.
     */
    private final int stepAim;
    /**
     * Sleep goal is in minutes, so eight hours is 480.
     */
    private final int sleepAim;

    public PersonInfoData(int sex, int height, int weight, int age, int stepAim, int sleepAim) {
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.age = age;
        this.stepAim = stepAim;
        this.sleepAim = sleepAim;
    }

    public int getSex() { return sex; }
    public int getHeight() { return height; }
    public int getWeight() { return weight; }
    public int getAge() { return age; }
    public int getStepAim() { return stepAim; }
    public int getSleepAim() { return sleepAim; }
}
