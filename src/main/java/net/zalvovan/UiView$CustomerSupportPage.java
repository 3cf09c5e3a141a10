package net.zalvovan;

public enum UiView$CustomerSupportPage
{
  /**
   * value equals each constant's ordinal, 0 to 4. Page names differ from constant names; for
   * example, Inquiry is "consult".
   */
  Home(0, "home"),  FAQ(1, "faq"),  Inquiry(2, "consult"),  Guide(3, "guide"),  InquiryHistory(4, "myList");
  
  private int value;
  private String pageName;
  
  private UiView$CustomerSupportPage(int value, String name)
  {
    this.value = value;
    this.pageName = name;
  }
  
  public int getValue()
  {
    return this.value;
  }
  
  public String getPageName()
  {
    return this.pageName;
  }
}
