/*
 * Carries one face record with plain fields and no logic, so what the numbers mean rests on the
 * codes in the field comments. The code fields are ints, so an unset field reads as 0, and 0 falls
 * under "others" in each code list: an unset sex shows as female, an unset eyeocc as glasses and
 * an unset headwear as none. The type field tells which kind of reply filled the record.
 */
package com.fenlenia.lsplat.work.mode;

/**
 * A face seen by an AI camera: a capture with its attributes, or a match against the face library.
 * Pictures are files in the AI face folder; kept in the local database under id.
 */
public class FaceAttrInfo {
    /**
     * Row key in the local database; it reads 0 until set, so this class alone cannot tell an
     * unsaved record from a row stored under 0.
     */
    private int id;
    /** The reply it came from: "face_capture_attr" or "face_compare_result"; null for an empty card. */
    private String type;
    private String name;
    /** 1 male, 3 unknown, others female. */
    private int sex;
    private int age;
    /** 1 no glasses, 5 unknown, others glasses. */
    private int eyeocc;
    /** 1 hat, 6 unknown, others none. */
    private int headwear;
    /** Match score in percent. */
    private int similarity;
    /** When it was seen, in milliseconds. */
    private long time;
    /**
     * The picture fields are Strings that stay null until set; nothing here ties them to type, so
     * a caller must check the one it reads before building a file from it.
     */
    private String capturePicName;
    private String compareCapPicName;
    private String compareLibPicName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getEyeocc() {
        return eyeocc;
    }

    public void setEyeocc(int eyeocc) {
        this.eyeocc = eyeocc;
    }

    public int getHeadwear() {
        return headwear;
    }

    public void setHeadwear(int headwear) {
        this.headwear = headwear;
    }

    public int getSimilarity() {
        return similarity;
    }

    public void setSimilarity(int similarity) {
        this.similarity = similarity;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getCapturePicName() {
        return capturePicName;
    }

    public void setCapturePicName(String capturePicName) {
        this.capturePicName = capturePicName;
    }

    public String getCompareCapPicName() {
        return compareCapPicName;
    }

    public void setCompareCapPicName(String compareCapPicName) {
        this.compareCapPicName = compareCapPicName;
    }

    public String getCompareLibPicName() {
        return compareLibPicName;
    }

    public void setCompareLibPicName(String compareLibPicName) {
        this.compareLibPicName = compareLibPicName;
    }
}
