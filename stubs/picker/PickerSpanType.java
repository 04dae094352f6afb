// Stand-in for the photo-picker library's span types, written for this project.
// Only the values the app's screens pass to the picker builder.
package picker;

public enum PickerSpanType {
    FOLDER_SPAN,
    DETAIL_SPAN
}
