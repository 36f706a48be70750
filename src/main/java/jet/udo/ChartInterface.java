package jet.udo;

/** A result of a user defined object that is a chart: the engine hands it the chart's data. */
public interface ChartInterface {
}
