package wear.channel;

public interface Option {}
