/*
 * Holiday rule whose type is always reported as custom; clone builds a new instance from this one
 * through the copy constructor.
 */
package com.mitebex.apex.model.time;

public class CustomHoliday extends OrgHoliday {
  private static final long serialVersionUID = -2828933337082837708L;

  public CustomHoliday() {
    this.setType(HolidayType.CUSTOM);
  }

  public CustomHoliday(Holiday otherObj) {
    this();
    copy(otherObj);
  }

  @Override
  public HolidayType getType() {
    // Returns custom whatever type is stored, even after copying from another holiday.
    return HolidayType.CUSTOM;
  }

  @Override
  public DateRule clone() throws CloneNotSupportedException {
    return new CustomHoliday(this);
  }
}
