package wear.channel;

public abstract class ServiceCallback {}
