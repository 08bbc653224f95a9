// Stand-in for the host IDE's AnActionEvent (not the real platform): carries the presentation
// that an action's update sets.
package com.intellij.openapi.actionSystem;

public class AnActionEvent {
  private final Presentation myPresentation;

  public AnActionEvent(Presentation presentation) {
    myPresentation = presentation;
  }

  public Presentation getPresentation() {
    return myPresentation;
  }
}
