package verticalVideo;

/**
 * The vertical video player of NFL apps.
 */
public class VerticalVideoActivity_Impl_nfl extends VerticalVideoActivity_Impl {
}
