// Stand-in for the host IDE's file editor state (not the real platform).
package com.intellij.openapi.fileEditor

interface FileEditorState {
  companion object {
    @JvmField
    val INSTANCE = object : FileEditorState {}
  }
}

enum class FileEditorStateLevel { FULL, NAVIGATION, UNDO }
