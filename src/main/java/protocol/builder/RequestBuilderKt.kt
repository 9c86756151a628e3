package protocol.builder
